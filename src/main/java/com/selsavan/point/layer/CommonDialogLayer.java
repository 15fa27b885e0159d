/*
 * Dialog overlay built from one inflated layout: a full-screen mask, a common root that fades, and
 * a content root that callers fill through addContent. It is shown and hidden through
 * TopLayerService with its own fade, a close button and a back-key handler set up in createView.
 * show adds the view and fades commonRoot in. dismiss fades it out and removes the view when the
 * fade ends or is cancelled. The view is inflated once per instance.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.evrarel.touchmaster.R;

import app.util.Logger;
import app.util.ThemeResources;
import app.util.TouchFeedback;

public class CommonDialogLayer implements ITopView {
    protected Context context;
    /**
     * Protected and not assigned in this class; getWindowLayoutParams returns it as it is.
     */
    protected WindowManager.LayoutParams layoutParams;
    private View rootView; //蒙板
    private RelativeLayout commonRoot;
    private RelativeLayout contentRoot;
    private View view;
    private ImageView closeButton;
    private boolean shown;
    private boolean animating;
    private boolean animated = true;
    private int animDuration = 500;
    private DismissListener dismissListener;

    private void removeFromTopLayer() {
        TopLayerService service = TopLayerService.getInstance();
        service.removeView(this);
    }

    private View createView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_layout, null);
        rootView = view.findViewById(R.id.layout_root);
        commonRoot = (RelativeLayout) view.findViewById(R.id.layout_common_root);
        contentRoot = (RelativeLayout) view.findViewById(R.id.layout_content_root);
        closeButton = (ImageView) view.findViewById(R.id.btn_close_root);
        // The close button calls dismiss only; dismissListener is called from the back-key path
        // below, not from here.
        TouchFeedback.applyRipple(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //手动监听消息
        commonRoot.setFocusableInTouchMode(true);
        // On back key up it dismisses and then calls dismissListener; returning false leaves the
        // event unconsumed.
        commonRoot.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Inflates only when view is null; show calls it again, so the layout is built at most once.
     */
    private void ensureView() {
        if (view == null) {
            view = createView(context);
        }
    }

    /**
     * Only commonRoot fades; the mask on rootView stays until the whole view is removed at the end
     * or cancel of the fade.
     */
    private void animateOut() {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commonRoot, "alpha",
                1f, 0f).setDuration(animDuration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                removeFromTopLayer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                removeFromTopLayer();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    private void animateIn() {


        // Fades commonRoot from transparent to opaque; the mask is shown at once with the added
        // view.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commonRoot,
                "alpha",
                0f, 1f).setDuration(animDuration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
        objectAnimator.start();
    }


    /**
     * The view is built at construction, so addContent, setMaskVisible and setMargins work before
     * show().
     */
    public CommonDialogLayer() {
        context = MyApplication.getInstance();
        ensureView();
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public int getLayerIndex() {
        return ELayerIndex.common_dialog.ordinal();
    }

    @Override
    public View getView() {
        return view;
    }

    public void dismiss() {
        // shown is cleared before the fade, so repeated calls during the fade return early.
        if (!shown) {
            return;
        }

        shown = false;

        if (animated) {//动画移除
            animateOut();
        } else {
            removeFromTopLayer();
        }
    }

    /**
     * Read when each animator is built, so it affects fades started after the call.
     */
    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Ignores null and views that already have a parent; the content fills contentRoot, and this
     * is returned for chaining.
     */
    public CommonDialogLayer addContent(View content) {

        if (content == null || content.getParent() != null) {
            return this;
        }
        contentRoot.addView(content, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void setMaskVisible(boolean visible){
        if(visible){
            // ARGB colour with alpha 0x33, a light black tint over whatever lies below.
            rootView.setBackgroundColor(0x33000000);
        }else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * Edits the existing params in place; the margins take effect at the next layout of
     * commonRoot.
     */
    public void setMargins(int left,int top,int right,int bottom){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commonRoot.getLayoutParams();
        params.setMargins(left,top,right,bottom);
    }

    /**
     * A call during a fade logs and returns, and a call while shown returns after ensureView, so
     * the view is added once.
     */
    public void show() {
        if (animating) {
            Logger.logInfo("正在动画，return");
            return;
        }

        ensureView();
        if (shown) {
            return;
        }

        TopLayerService service = TopLayerService.getInstance();
        if (service != null) {
            shown = true;
            service.addView(this, false);
            if (animated) {
                animateIn();
            }
        }

    }

    /**
     * 背景根据主题来
     */
    public void setBackground(){
        // Sets contentRoot's background to bg_dialog_root through ThemeResources.
        ThemeResources.setViewBackground(contentRoot,R.drawable.bg_dialog_root);
    }





    public interface DismissListener {
        void onDismiss();
    }
}
