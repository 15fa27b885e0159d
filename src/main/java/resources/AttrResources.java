/*
 * Re-exports R.attr.messageDialogStyle so that code can look up a theme's dialog style.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * Theme attributes: the message dialog style of a theme.
 */
public final class AttrResources {
    public static final int messageDialogStyle = R.attr.messageDialogStyle;
}
