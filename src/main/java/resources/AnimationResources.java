/*
 * Maps the message dialog's enter and exit animations to constants outside the R class.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Animations of the message dialog.
 */
public final class AnimationResources {
    public static final int dialogEnter = R.anim.message_dialog_enter;
    public static final int dialogExit = R.anim.message_dialog_exit;
}
