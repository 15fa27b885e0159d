/*
 * Re-exports the MessageDialog styleable array and the indices into it, for reading a dialog style
 * with obtainStyledAttributes. Each index is a position in that array, not a resource id, so it is
 * only meaningful on a TypedArray obtained with that same array.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * The message dialog's styleable and the indices of its attributes.
 */
public final class StyleableResources {
    public static final int[] messageDialog = R.styleable.MessageDialog;
    public static final int cardBackgroundColor = R.styleable.MessageDialog_cardBackgroundColor;
    public static final int cardElevation = R.styleable.MessageDialog_cardElevation;
    public static final int titleTextColor = R.styleable.MessageDialog_titleTextColor;
    public static final int titleShadowColor = R.styleable.MessageDialog_titleShadowColor;
    public static final int messageTextColor = R.styleable.MessageDialog_messageTextColor;
    public static final int positiveTextColor = R.styleable.MessageDialog_positiveTextColor;
    public static final int positiveBackground = R.styleable.MessageDialog_positiveBackground;
    public static final int neutralTextColor = R.styleable.MessageDialog_neutralTextColor;
    public static final int neutralBackground = R.styleable.MessageDialog_neutralBackground;
    public static final int negativeTextColor = R.styleable.MessageDialog_negativeTextColor;
    public static final int negativeBackground = R.styleable.MessageDialog_negativeBackground;
}
