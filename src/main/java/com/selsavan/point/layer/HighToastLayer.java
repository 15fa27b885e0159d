/*
 * Shows a short text message as a bottom-centred overlay window through TopLayerService and takes
 * it away again after a delay. postShow posts show() onto the application's main handler, and show
 * adds the layer, fades the text in and schedules hideTask for displayDuration milliseconds later.
 * hide fades the text out; with animation on, the view is removed only when that fade ends or is
 * cancelled. The showing and animating flags are shared across these paths: showing stops a second
 * add while visible, and animating makes show return early during either fade. One instance and
 * its inflated view are reused for every message.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.evrarel.touchmaster.R;

import app.util.Logger;
import app.util.OverlayLayoutParams;
import app.util.ScreenUtils;

public class HighToastLayer implements ITopView {
    /**
     * Single shared instance, created on the first getInstance() call and kept for the life of the
     * process.
     */
    private static HighToastLayer instance;

    private View rootView;

    private TextView textView;

    /**
     * True from the moment show() adds the layer until hide() starts removing it; it turns false
     * before the fade-out, so a removal may still be pending.
     */
    private boolean showing;
    /**
     * Set in each animator's start callback and cleared on end or cancel; while it is true show()
     * does nothing, so a postShow during a fade is dropped.
     */
    private boolean animating;
    private boolean animated = true;

    private int displayDuration = 3000;

    /**
     * Posted by show() to the main handler; hide() returns at once if the toast was already hidden
     * by hand.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            HighToastLayer.this.hide();
        }
    };


    public static HighToastLayer getInstance() {
        if (instance == null) {
            instance = new HighToastLayer();
        }

        return instance;
    }

    private HighToastLayer() {

        // The view is inflated up front so setMessage can write to textView before the first show.
        ensureView();
    }

    private View createView(Context context) {
        // Inflated with no parent; the view is attached later through TopLayerService using
        // getWindowLayoutParams.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_high_toast, null);
        textView = (TextView) view.findViewById(R.id.tv_toast);

        return view;
    }

    private void ensureView() {
        if (rootView == null) {
            rootView = createView(MyApplication.getInstance().getApplicationContext());
        }
    }

    private void fadeIn() {
        int duration = 300;
        // Only the TextView is faded, over 300 ms from fully transparent to opaque.
        ObjectAnimator anim = ObjectAnimator.ofFloat(textView, "alpha", 0.0F, 1.0F);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
                // Made visible at the start because a previous fadeOut leaves the text INVISIBLE.
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    private void fadeOut() {
        int duration = 300;

        ObjectAnimator anim = ObjectAnimator.ofFloat(textView, "alpha", 1.0F, 0.0F);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                textView.setVisibility(View.INVISIBLE);
                removeLayer();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                // Cancel is handled the same as end, so an interrupted fade still hides the text
                // and removes the layer.
                textView.setVisibility(View.INVISIBLE);
                removeLayer();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.start();
    }

    private void show() {
        if (animating) {
            Logger.logInfo("正在动画，return");
            return;
        }

        ensureView();

        if (!showing) {
            // Returns without setting showing, so a later call can try again once the service
            // exists.
            if (TopLayerService.getInstance() == null){
                return;
            }

            showing = true;

            TopLayerService.getInstance().addViewSorted(this);

            if (animated) {
                fadeIn();
            }

            // Any pending hide is dropped first, so the timer counts displayDuration from this
            // show.
            MyApplication.getInstance().mainHandler.removeCallbacks(hideTask);
            MyApplication.getInstance().mainHandler.postDelayed(hideTask, displayDuration);
        }
    }


    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams layoutParams = OverlayLayoutParams.createBase();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不可被焦点，窗口外点击穿透
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // With BOTTOM gravity this lifts the toast 50 dp above the bottom edge.
        layoutParams.y = ScreenUtils.dpToPx(50.0F);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getLayerIndex() {
        return ITopView.ELayerIndex.guide_dialog.ordinal();
    }

    /**
     * Removes the view without touching showing; hide() is the path that keeps the flags in step.
     */
    public void removeLayer() {
        TopLayerService.getInstance().removeView(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void hide() {
        if (!showing) {
            return;
        }

        // Cleared before the fade starts, so a second hide (for example hideTask after a manual
        // hide) returns early.
        showing = false;
        if (animated) {
            fadeOut();
        } else {
            removeLayer();
        }
    }

    public HighToastLayer setMessage(String message) {
        // A null or empty message keeps the previous text, so a reused instance can show an older
        // message.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }

        return this;
    }

    public void postShow(){
        // Posting lets callers on any thread trigger show; the view and animator work then runs on
        // the thread of mainHandler.
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

}
