/*
 * Fixed integer layout ids for the page, fingerprint popup and row item.
 */
package app.fingerprint;

public final class LayoutIds {
    public static final int pageLayout = 2131427357;
    public static final int popupLayout = 2131427394;
    public static final int itemLayout = 2131427417;
}
