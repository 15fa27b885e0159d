package guide;

/**
 * Applied in GuideWindowService.onCreate, before any guide view is inflated.
 */
public final class GuideThemeId {
    // Style resource id applied to the guide service.
    public static final int theme = 2131755425;
}
