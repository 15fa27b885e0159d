/*
 * Re-exports the message dialog's elevation and width dimension ids; the values themselves resolve
 * through Resources.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Dimensions of the message dialog.
 */
public final class DimenResources {
    public static final int dialogElevation = R.dimen.message_dialog_elevation;
    public static final int dialogWidth = R.dimen.message_dialog_width;
}
