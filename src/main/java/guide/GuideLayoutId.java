package guide;

/**
 * This value must equal the id that the resource build assigns to the layout.
 */
public final class GuideLayoutId {
    // Layout resource id of the guide content.
    public static final int layout = 2131427484;
}
