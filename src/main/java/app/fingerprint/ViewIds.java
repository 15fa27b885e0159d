/*
 * Fixed integer id of the FingerPrintStateView inside the fingerprint popup layout.
 */
package app.fingerprint;

public final class ViewIds {
    public static final int fingerprintView = 2131231146;
}
