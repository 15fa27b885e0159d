/*
 * Re-exports three layout ids as constants: the activity content frame, the controller root and
 * the message dialog.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Layouts of the shared screens and dialogs.
 */
public final class LayoutResources {
    public static final int activityContent = R.layout.frame_activity_content;
    public static final int controllerRoot = R.layout.frame_controller_root;
    public static final int messageDialog = R.layout.message_dialog;
}
