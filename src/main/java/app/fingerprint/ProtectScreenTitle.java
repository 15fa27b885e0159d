/*
 * Exposes one string resource id as a constant for other code to read.
 */
package app.fingerprint;

import com.evrarel.touchmaster.R;

/**
 * Title of the lock-method screen, used when the manifest gives it no label.
 */
public final class ProtectScreenTitle {
    public static final int defaultTitle = R.string.protect_screen_title;
}
