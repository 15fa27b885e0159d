/*
 * Fixed integer drawable ids for the three protection-type row icons.
 */
package app.fingerprint;

public final class IconIds {
    public static final int iconAppLock = 2131165445;
    public static final int iconFingerprint = 2131165447;
    public static final int iconDefault = 2131165450;

}
