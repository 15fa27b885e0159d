/*
 * Re-exports the message dialog's background and title colour ids under short constant names.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Colours of the message dialog.
 */
public final class ColorResources {
    public static final int dialogBackground = R.color.message_dialog_background;
    public static final int dialogTitle = R.color.message_dialog_title;
}
