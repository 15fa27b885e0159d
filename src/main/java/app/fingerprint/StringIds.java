/*
 * Gathers the string resource ids of the protection type page as constants. That page reads its
 * titles, summaries and its unavailable, not-installed and not-ready messages through this one
 * class.
 */
package app.fingerprint;

import com.evrarel.touchmaster.R;

/**
 * Texts of the protection type page.
 */
public final class StringIds {
    public static final int protectTypeSelected = R.string.protect_type_selected;
    public static final int appLockTitle = R.string.protect_applock_title;
    public static final int fingerprintTitle = R.string.protect_fingerprint_title;
    public static final int verifyWithAppLock = R.string.protect_verify_with_applock;
    public static final int defaultTitle = R.string.protect_default_title;
    public static final int defaultSummary = R.string.protect_default_summary;
    public static final int fingerprintSummary = R.string.protect_fingerprint_summary;
    public static final int appLockSummary = R.string.protect_applock_summary;
    public static final int featureUnavailable = R.string.protect_feature_unavailable;
    public static final int appLockNotInstalled = R.string.protect_applock_not_installed;
    public static final int appLockNotReady = R.string.protect_applock_not_ready;
}
