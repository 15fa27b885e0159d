/*
 * Re-exports drawable ids under short names: drawerShadow stands apart from the two ids that the
 * message dialog uses.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Drawables of the shared screens and dialogs.
 */
public final class DrawableResources {
    public static final int drawerShadow = R.drawable.drawer_shadow;
    // app.dialog.MessageDialog
    public static final int dimBackground = R.drawable.message_dialog_dim;
    public static final int buttonBackground = R.drawable.message_dialog_button;
}
