/*
 * Re-exports R.style.DefaultMessageDialog as a plain constant.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * The default message dialog style.
 */
public final class DialogStyleResources {
    public static final int defaultMessageDialog = R.style.DefaultMessageDialog;
}
