/*
 * Fixed integer style id used for the fingerprint MessageDialog.
 */
package app.fingerprint;

public final class StyleIds {
    public static final int dialogStyle = 2131755761;
}
