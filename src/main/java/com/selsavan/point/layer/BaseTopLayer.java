/*
 * Base for overlay layers added through TopLayerService, with a fade in and out and a re-show
 * after configuration changes. The constructor takes the application context, registers for config
 * changes and builds the view through createView. As a result, a subclass's createView runs before
 * that subclass's own field initializers. show adds the view and fades it in; dismiss fades it
 * out, removes it once the fade ends and calls the dismiss listener. shown guards against a double
 * add or remove, and animating makes show return while a fade runs.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;

import app.util.Logger;
import app.util.ScreenUtils;

public abstract class BaseTopLayer implements ITopView, MyApplication.ConfigChangeListener {
    protected Context context;

    /**
     * Updated on each configuration change; show sets both fields to the current screen
     * orientation.
     */
    protected int orientation;
    protected int lastOrientation;
    /**
     * True while a fade runs; show returns early then, so a show issued during a fade-out is
     * dropped.
     */
    protected boolean animating;
    private OnLayerClickListener clickListener;
    private View view;
    private boolean shown;
    /**
     * Set true and not changed in this class, so show and dismiss fade.
     */
    private boolean animated = true;
    private OnLayerDismissListener dismissListener;
    private OnBackListener backListener;


    private void initView() {
        view = createView(context);
        setupListeners();
    }

    //layer调用service的remove
    private void removeFromService() {
        TopLayerService service = TopLayerService.getInstance();
        service.removeView(this);
    }

    /**
     * Captures the view at call time, so the listener acts on the view that was faded. The layer
     * is removed both on end and on cancel, so a cancelled fade still takes it off the screen.
     */
    private void animateOut() {
        final View targetView = view;
      ObjectAnimator animator = ObjectAnimator.ofFloat(targetView,
                "alpha",1f,0).setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                targetView.setVisibility(View.INVISIBLE);
                removeFromService();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                removeFromService();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * The view becomes visible at animation start, so a view left INVISIBLE by animateOut shows
     * again.
     */
    private void animateIn() {
        final View targetView = view;

       ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public BaseTopLayer() {
        context = MyApplication.getInstance();
        // Registers the layer with the application for configuration callbacks.
        MyApplication.getInstance().addConfigListener(this);
        initView();
    }

    protected abstract View createView(Context context);

    /**
     * Returns without wiring anything if createView gave null.
     */
    protected void setupListeners() {
        if (view == null) {
            return;
        }

        Logger.logBlankInfo();
        // Focusable in touch mode so the view can receive key events, which the back-key listener
        // below needs.
        view.setFocusableInTouchMode(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLayerClick();
                }
            }
        });


        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on key up, so one back press triggers once. A set back listener
                // replaces the default dismiss. Returning false leaves the event unconsumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (backListener != null) {
                        backListener.onBack();
                    } else {
                        dismiss();
                    }
                }
                return false;
            }
        });
    }

    public boolean isShowing() {
        return shown;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    @Override
    public int getLayerIndex() {
        return ELayerIndex.common_dialog.ordinal();

    }

    @Override
    public View getView() {
        return view;
    }

    public void setClickListener(OnLayerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A showing layer is dismissed and shown again after 700 ms. That is longer than the 500 ms
     * fade, so animating has been cleared and show is not rejected.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        orientation = config.orientation;
        if (isShowing()) {
            dismiss();
            // 等消失后再重新显示
            MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            }, 700);
        }

    }

    /**
     * The animating check comes before the shown check, so a call during a fade logs and returns.
     */
    public void show() {
        if (animating) {
            Logger.logInfo("正在动画，return");
            return;
        }

        // shown is set when the view is added, so repeated show calls do nothing.
        if (shown) {
            return;
        }
        TopLayerService service = TopLayerService.getInstance();
        if (service != null) {
            // shown is set only when a service exists; with no service the call does nothing and
            // can be retried.
            shown = true;
            service.addView(this, false);
            if (animated) {
                animateIn();
            }
            lastOrientation = orientation = ScreenUtils.getOrientation();
        }

    }

    /**
     * shown is cleared before the fade starts, so a second dismiss during the fade does nothing.
     * The dismiss listener fires as the fade begins, not after removal.
     */
    public void dismiss() {
        if (!shown) {
            return;
        }

        shown = false;
        if (animated) {
            animateOut();
        } else {
            removeFromService();
        }

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }



    public interface OnBackListener {
        void onBack();
    }

    public interface OnLayerDismissListener{
        void onDismiss();
    }

    public interface OnLayerClickListener {
        void onLayerClick();
    }
}
