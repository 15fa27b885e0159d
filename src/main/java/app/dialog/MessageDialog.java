package app.dialog;

import resources.AnimationResources;
import resources.AttrResources;
import resources.ColorResources;
import resources.DialogStyleResources;
import resources.DimenResources;
import resources.DrawableResources;
import resources.LayoutResources;
import resources.ResourceIds;
import resources.StyleableResources;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.evrarel.frame.AnimationRepeatListener;

/**
 * The type Message dialog.
 */
public class MessageDialog implements View.OnClickListener, View.OnKeyListener {

    private int styleResId;
    private Activity activity;
    private View rootView;
    private View dialogView;
    private View backgroundView;
    public CardView cardView;
    private View headerView;
    private ImageView iconView;
    public TextView titleView;
    public LinearLayout contentContainer;
    public TextView messageView;
    public ScrollView messageScroll;

    private TextView positiveButton;
    private View.OnClickListener positiveListener;

    private TextView negativeButton;
    private View.OnClickListener negativeListener;

    private TextView neutralButton;
    private View.OnClickListener neutralListener;

    private Animation fadeInAnimation;
    private Animation enterAnimation;
    private Animation exitAnimation;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private boolean fadeEnabled = true;
    private boolean cancelable;

    private boolean exiting = false;
    private boolean dismissPending = false;
    private long dismissDelay;

    private boolean closeOnTouchOutside = false;

    /**
     * One listener serves both the enter and the exit animation, and tells them apart by identity.
     * Any animation ending clears the exiting flag.
     */
    private AnimationRepeatListener animationListener = new AnimationRepeatListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            exiting = false;
            if (animation == enterAnimation) {
                if (fadeEnabled) {
                    // The dim layer is only painted once the card has finished entering, and then
                    // it fades in over 300 ms.
                    backgroundView.setBackgroundResource(DrawableResources.dimBackground);
                    backgroundView.startAnimation(fadeInAnimation);
                    cardView.invalidate();
                }
                // A dismiss requested while the dialog was still entering is repeated here, with
                // its delay. The flag stays set until the next show().
                if (dismissPending) {
                    dismissDelayed(dismissDelay);
                }
            } else if (animation == exitAnimation) {
                // The button listener runs only after the exit animation, and it receives a null
                // view instead of the clicked button. It is cleared so it fires once per dismiss.
                removeFromWindow();
                if (pendingClickListener != null) {
                    pendingClickListener.onClick(null);
                }
                pendingClickListener = null;
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == exitAnimation) {
                // While this flag is set, further dismiss calls are ignored until the exit
                // animation ends.
                exiting = true;
            }
        }
    };
    private View anchorView;
    /**
     * This runs later than show(), so the finishing check is repeated here. A failing addView is
     * swallowed, which leaves the dialog unshown.
     */
    private Runnable showRunnable = new Runnable() {
        public void run() {
            try {
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                if (anchorView == null) {
                    return;
                }
                windowManager.addView(rootView, layoutParams);
                dialogView.startAnimation(enterAnimation);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Instantiates a new Message dialog.
     *
     * @param ctx the ctx
     */
    public MessageDialog(Activity ctx) {
        // The activity or anchor must be set before initViews(), because getContext() reads them.
        activity = ctx;
        initViews();
    }

    /**
     * Instantiates a new Message dialog.
     *
     * @param ctx      the ctx
     * @param styleRes the style res
     */
    public MessageDialog(Activity ctx, int styleRes) {
        activity = ctx;
        this.styleResId = styleRes;
        initViews();
    }

    /**
     * Instantiates a new Message dialog.
     *
     * @param view the view
     */
    public MessageDialog(View view) {
        anchorView = view;
        initViews();
    }

    /**
     * Does nothing if the view is already detached. This keeps a second removal from calling the
     * dismiss listener twice.
     */
    private Runnable dismissRunnable = new Runnable() {
        public void run() {
            try {
                if (!isAttached()) {
                    return;
                }
                windowManager.removeView(rootView);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            } catch (Exception e) {
            }
        }
    };

    private void removeFromWindow() {
        // Posted instead of removed at once, so the view is taken out of the window after the
        // current animation callback returns.
        rootView.post(dismissRunnable);
    }

    private Runnable hideRunnable = new Runnable() {
        public void run() {
            dialogView.startAnimation(exitAnimation);
            // The dim layer is cleared as soon as the exit starts, rather than being faded out.
            backgroundView.setBackgroundColor(0);
        }
    };
    private PopupWindow.OnDismissListener dismissListener;

    private View findChildView(int id) {
        return rootView.findViewById(id);
    }

    private boolean isAttached() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * Sets cancelable.
     *
     * @param cancelable the cancelable
     * @return this
     */
    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Sets close on touch outside.
     *
     * @param closeOnTouchOutside the close on touch outside
     * @return this
     */
    public MessageDialog setCloseOnTouchOutside(boolean closeOnTouchOutside) {
        this.closeOnTouchOutside = closeOnTouchOutside;
        return this;
    }

    /**
     * Sets content vie.
     *
     * @param view                the view
     * @param useContentAsFullview use content as full view
     * @return this
     */
    public MessageDialog setContentView(View view, boolean useContentAsFullview) {
        return setCustomContentView(view, useContentAsFullview, false);
    }

    /**
     * Sets content vie.
     *
     * @param view                the view
     * @param useContentAsFullview use content as full view
     * @param removeBackground     need remove background
     * @return dialog
     */
    public MessageDialog setCustomContentView(View view, boolean useContentAsFullview, boolean removeBackground) {

        // Strips colour, elevation and corner radius, so only the custom view itself is drawn.
        if (removeBackground) {
            cardView.setBackgroundColor(Color.TRANSPARENT);
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            cardView.setPreventCornerOverlap(false);
            cardView.setCardElevation(0);
            cardView.setRadius(0);
        }
        // Height 0 with weight 1 makes the custom view take all the space the container gets.
        LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        contentContainer.removeAllViews();
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.addView(view, viewLayout);

        // The cast requires the container's parent to be a LinearLayout. Weight 1 lets the
        // container fill the card.
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        lp2.weight = 1;

        if (useContentAsFullview) {
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cardView.setLayoutParams(lp);
        }
        return this;
    }

    /**
     * Apply style.
     *
     * @param styleRes the style res
     */
    public void applyStyle(int styleRes) {
        // 0 means no style, and the current colours are kept.
        if (styleRes == 0) {
            return;
        }

        Resources res = getContext().getResources();
        TypedArray a = getContext().obtainStyledAttributes(styleRes, StyleableResources.messageDialog);
        // Every attribute missing from the style falls back to a resource or to black.
        cardView.setCardBackgroundColor(a.getColor(StyleableResources.cardBackgroundColor, ResourcesCompat.getColor(res, ColorResources.dialogBackground, null)));
        cardView.setCardElevation(a.getDimension(StyleableResources.cardElevation, res.getDimension(DimenResources.dialogElevation)));
        titleView.setTextColor(a.getColor(StyleableResources.titleTextColor, ResourcesCompat.getColor(res, ColorResources.dialogTitle, null)));
        titleView.setShadowLayer(1, 0, 1, a.getColor(StyleableResources.titleShadowColor, ResourcesCompat.getColor(res, ColorResources.dialogTitle, null)));
        messageView.setTextColor(a.getColor(StyleableResources.messageTextColor, Color.BLACK));
        positiveButton.setTextColor(a.getColor(StyleableResources.positiveTextColor, Color.BLACK));
        positiveButton.setBackgroundResource(a.getResourceId(StyleableResources.positiveBackground, DrawableResources.buttonBackground));
        neutralButton.setTextColor(a.getColor(StyleableResources.neutralTextColor, Color.BLACK));
        neutralButton.setBackgroundResource(a.getResourceId(StyleableResources.neutralBackground, DrawableResources.buttonBackground));
        negativeButton.setTextColor(a.getColor(StyleableResources.negativeTextColor, Color.BLACK));
        negativeButton.setBackgroundResource(a.getResourceId(StyleableResources.negativeBackground, DrawableResources.buttonBackground));
        a.recycle();
    }

    /**
     * Sets message view.
     *
     * @param resId the resource id
     * @return this
     */
    public MessageDialog setMessageResource(int resId) {
        return setMessage(getContext().getString(resId));
    }

    /**
     * Sets message.
     *
     * @param message the message text
     * @return this
     */
    public MessageDialog setMessage(CharSequence message) {
        // An empty or null message hides only the text. The container's visibility is left
        // unchanged.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            messageView.setText(message);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = common.AppUtils.getScreenSize(wm);

            // The message may use up to 40% of the screen height. Example: a 2000 px tall screen
            // gives 800 px. The message is measured at the card's fixed width. When it reaches the
            // cap, the scroll view is pinned to that height so the text scrolls.
            int h = (int) (screenSize.y * 0.4);
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();

            int wSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
            int hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);
            messageView.measure(wSpec, hSpec);
            if (messageView.getMeasuredHeight() >= h) {
                ViewGroup.LayoutParams lp2 = messageScroll.getLayoutParams();
                lp2.height = h;
            }
        }
        return this;
    }

    /**
     * Sets positive button resource.
     *
     * @param resId    the resource id
     * @param listener the listener
     * @return this
     */
    public MessageDialog setPositiveButtonResource(int resId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    /**
     * Set positive button text.
     *
     * @param text     the text
     * @param listener the listener
     * @return this
     */
    public MessageDialog setPositiveButton(@Nullable CharSequence text, @Nullable View.OnClickListener listener) {
        return applyPositiveButton(text, listener, true);
    }

    /**
     * Set positive button text and dismiss this dialog after posted
     *
     * @param text           the text
     * @param listener       the onClick listener
     * @param dismissOnClick need dismiss
     * @return dialog message dialog
     */
    public MessageDialog applyPositiveButton(@Nullable CharSequence text, @Nullable View.OnClickListener listener, boolean dismissOnClick) {
        // Empty or null text hides the button. Visible text is shown in upper case.
        if (!TextUtils.isEmpty(text)) {
            positiveButton.setText(text.toString().toUpperCase());
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        // With dismissOnClick false and a listener given, the listener replaces the dialog's click
        // handler. The button then no longer dismisses, and the listener gets the button itself.
        // Otherwise the dialog's handler is put back, and the listener is stored and runs after
        // the exit animation.
        if (!dismissOnClick && listener != null) {
            positiveButton.setOnClickListener(listener);
        } else {
            positiveButton.setOnClickListener(this);
            positiveListener = listener;
        }
        return this;
    }

    /**
     * Sets on dismiss listener.
     *
     * @param listener the listener
     * @return this
     */
    public MessageDialog setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * Sets negative button resource.
     *
     * @param resId    the resource id
     * @param listener the listener
     * @return this
     */
    public MessageDialog setNegativeButtonResource(int resId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    /**
     * Set negative button text and dismiss this dialog after posted
     *
     * @param text           the text
     * @param listener       the click listener
     * @return dialog message dialog
     */
    public MessageDialog setNegativeButton(@Nullable CharSequence text, @Nullable View.OnClickListener listener) {
        return applyNegativeButton(text, listener, true);
    }

    /**
     * Set negative button text and dismiss this dialog after posted
     *
     * @param text           the text
     * @param listener       the click listener
     * @param dismissOnClick need dismiss
     * @return dialog message dialog
     */
    public MessageDialog applyNegativeButton(@Nullable CharSequence text, @Nullable View.OnClickListener listener, boolean dismissOnClick) {
        if (!TextUtils.isEmpty(text)) {
            negativeButton.setText(text.toString().toUpperCase());
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // Same rule as for the positive button.
        if (!dismissOnClick && listener != null) {
            negativeButton.setOnClickListener(listener);
        } else {
            negativeButton.setOnClickListener(this);
            negativeListener = listener;
        }
        return this;
    }

    /**
     * Sets legacy cancelable
     *
     * @param value the cancelable
     * @deprecated does nothing
     */
    @Deprecated
    public void setLegacyCancelable(boolean value) {

    }

    /**
     * Sets legacy dimming
     *
     * @param isDimming the bool
     * @deprecated no more used
     */
    @Deprecated
    public void setLegacyDimming(boolean isDimming) {

    }

    /**
     * Sets title view resource.
     *
     * @param idRes the id res
     * @return this
     */
    public MessageDialog setTitleResource(int idRes) {
        return setTitle(getContext().getString(idRes));
    }

    /**
     * Sets title view.
     *
     * @param value the value
     * @return this
     */
    public MessageDialog setTitle(String value) {
        // The header stays visible while either a title or an icon is present.
        if (!TextUtils.isEmpty(value) || iconView.getDrawable() != null) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        titleView.setText(value);
        return this;
    }

    /**
     * Display this dialog at the view's center
     *
     * @return this
     */
    public synchronized MessageDialog show() {
        // Clears a leftover dismiss request, so the enter animation does not close the dialog
        // right away.
        dismissPending = false;
        if (anchorView == null) {
            anchorView = activity.getWindow().getDecorView();
        }
        if (activity != null && activity.isFinishing() || anchorView == null) {
            return this;
        }
        if (windowManager == null) {
            initViews();
        }
        if (isShowing()) {

            return this;
        }
        // Attaching is posted to the anchor, so isShowing() stays false until the runnable has
        // run.
        anchorView.post(showRunnable);

        return this;
    }

    /**
     * Update layout params.
     *
     * @param lp the lp
     */
    public void updateLayoutParams(WindowManager.LayoutParams lp) {
        // The params are stored either way. They take effect now only when the view is attached,
        // and otherwise on the next show.
        layoutParams = lp;

        if (rootView.getParent() != null) {
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    private android.view.View.OnClickListener pendingClickListener;

    @Override
    public void onClick(View v) {
        if (v == negativeButton) {
            dismiss();
            // Assigning after dismiss() works because dismiss() only posts the exit. The listener
            // is picked up when the exit animation ends.
            pendingClickListener = negativeListener;

        } else if (v == positiveButton) {
            dismiss();
            pendingClickListener = positiveListener;

        } else if (v == neutralButton) {
            dismiss();
            pendingClickListener = neutralListener;

        } else if (v == rootView && closeOnTouchOutside) {
            dismiss();

        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to the first key-down of Back, not to auto-repeats. When the dialog is not
        // cancelable it returns false, so the key is passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (cancelable) {
                dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Dismiss dialog.
     */
    public void dismiss() {
        dismissDelayed(0);
    }

    /**
     * Dismiss dialog.
     *
     * @param delayMillis the delay millis
     */
    public void dismissDelayed(long delayMillis) {
        // Set before the checks below, so a dismiss issued before the view is attached is
        // remembered and repeated, with its delay, when the enter animation ends.
        dismissPending = true;
        dismissDelay = delayMillis;
        if (windowManager == null) {
            return;
        }

        if (!isShowing()) {
            return;
        }

        if (exiting) {
            return;
        }

        rootView.removeCallbacks(hideRunnable);
        rootView.postDelayed(hideRunnable, delayMillis);
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public Context getContext() {
        // Prefers the activity. When built from a view, the anchor's context is used.
        return activity == null ? anchorView.getContext() : activity;
    }

    /**
     * Gets layout params.
     *
     * @return the layout params
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Init views.
     */
    public void initViews() {
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Using the shorter side keeps the card width the same in both orientations. Example: 1080
        // px at density 2.625 gives 412 dp, which falls in the middle band and uses the dimen
        // width. Above 500 dp the card takes 70% of the short side. At 380 dp or less it fills the
        // short side minus its margins.
        float displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int widthDp = (int) Math.ceil(displayWidth / dm.density);
        // Inflate a layout
        rootView = LayoutInflater.from(getContext()).inflate(LayoutResources.messageDialog, null);
        dialogView = findChildView(ResourceIds.dialogPanel);
        backgroundView = findChildView(ResourceIds.dimLayer);
        cardView = (CardView) findChildView(ResourceIds.card);
        findChildView(ResourceIds.contentPanel);
        headerView = findChildView(ResourceIds.header);
        iconView = (ImageView) findChildView(ResourceIds.icon);
        titleView = (TextView) findChildView(ResourceIds.title);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        float cardWidth = displayWidth - lp.leftMargin - lp.rightMargin;
        if (widthDp > 380 && widthDp <= 500) {
            cardWidth = res.getDimensionPixelSize(DimenResources.dialogWidth);
        } else if (widthDp > 500) {
            cardWidth = (float) Math.ceil(displayWidth * 0.7f);
        }
        lp.width = (int) cardWidth;

        ListView lv_items = (ListView) findChildView(ResourceIds.list);
        messageView = (TextView) findChildView(ResourceIds.message);
        messageScroll = (ScrollView) findChildView(ResourceIds.messageScroll);
        contentContainer = (LinearLayout) findChildView(ResourceIds.content);
        negativeButton = (TextView) findChildView(ResourceIds.negativeButton);
        neutralButton = (TextView) findChildView(ResourceIds.neutralButton);
        positiveButton = (TextView) findChildView(ResourceIds.positiveButton);

        // Setup event listeners
        negativeButton.setOnClickListener(MessageDialog.this);
        neutralButton.setOnClickListener(MessageDialog.this);
        positiveButton.setOnClickListener(MessageDialog.this);

        // The root must hold focus for the key listener to receive Back.
        rootView.setFocusableInTouchMode(true);
        rootView.setFocusable(true);
        rootView.requestFocus();
        // Registering a listener on the card makes it consume its own taps, so they never reach
        // the root's close-on-outside handling.
        cardView.setOnClickListener(MessageDialog.this);
        rootView.setOnClickListener(MessageDialog.this);
        rootView.setOnKeyListener(MessageDialog.this);
        // Clicks on the root view close the dialog when closeOnTouchOutside is set

        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeInAnimation.setDuration(300);

        enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimationResources.dialogEnter);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimationResources.dialogExit);
        enterAnimation.setAnimationListener(animationListener);
        exitAnimation.setAnimationListener(animationListener);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Set up the LayoutParams

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window matches the parent's size, so it covers the whole screen. Touches outside it
        // can only happen beyond its bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        // When no style is passed in, it is taken from the theme attribute. A failed lookup is
        // ignored, and the default style is used.
        if (styleResId <= 0) {
            try {
                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(AttrResources.messageDialogStyle, outValue, true);
                styleResId = outValue.resourceId;
            } catch (Exception e) {
            }
        }
        // Usually, the style id is a resource id value
        applyStyle(styleResId > 0 ? styleResId : DialogStyleResources.defaultMessageDialog);
    }

    /**
     * Is shown boolean.
     *
     * @return the boolean
     */
    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

}
