/*
 * Re-exports the about screen's title and message string ids as constants.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Texts of the shared screens.
 */
public final class StringResources {
    public static final int aboutTitle = R.string.about_title;
    /** Format: app label, version name, package name, app label. */
    public static final int aboutMessage = R.string.about_message;
}
