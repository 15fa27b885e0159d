/*
 * Runs the main floating dialog as a single overlay window. It builds the HomeDialog view once,
 * attaches it full-screen through TopLayerService, and animates the dialog container growing out
 * of the floating icon's position and shrinking back into it. show() and hideIfShown() share the
 * shown and animating flags: shown flips at once, while animating stays set from the start of an
 * enter or exit animation until it ends, and both methods ignore calls while it is set. An exit
 * runs the dismiss animation and then chains a short fade that hides the root layout. Orientation
 * changes hide the dialog and reopen it later, and the window is re-added when the orientation
 * differs from the one last shown.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.model.SystemNotification;
import com.selsavan.point.widget.RoundShowLayout;
import com.evrarel.touchmaster.R;

import app.util.Logger;
import app.util.OverlayLayoutParams;
import app.util.ScreenUtils;
import app.util.ViewFinder;
import action.ActionManager;
import ui.HomeDialog;

public class DialogLayer implements ITopView, MyApplication.ConfigChangeListener {

    /**
     * Length in milliseconds of both the show and dismiss animations; the final fade in
     * playHideAnimation uses its own fixed 100 ms.
     */
    public static int animDuration = 250;

    /**
     * Created and initialised lazily by getInstance.
     */
    private static DialogLayer instance;

    private HomeDialog dialogView;
    /**
     * Set as soon as show() accepts a call and cleared as soon as hideIfShown() does, before any
     * animation plays, so it follows the requested state rather than what is on screen.
     */
    private boolean shown;
    /**
     * True from the start of the show or dismiss animation until it ends; across an exit it stays
     * true through both the dismiss and the fade, since only the fade's end clears it.
     */
    private boolean animating;
    /**
     * Latest orientation from setupLayout or onConfigurationChanged; savedOrientation is the one
     * the window was last attached for, and show() re-adds the window when the two differ.
     */
    private int orientation;
    private int savedOrientation;
    private RoundShowLayout containerLayout;
    private LinearLayout rootLayout;
    /**
     * Current window params, written by setupLayout, getWindowLayoutParams and updateLayout;
     * getLayoutHeight reads its type, so it must be set before that runs.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Animates the container from a small, faded copy at the floating icon's position to its
     * laid-out margins at full size over animDuration. Example: an icon 120 px wide on a 1080 px
     * wide layout gives startScale 120 / 1080 * 0.8 ≈ 0.089, and a 1000 px dialog on a 1080 by
     * 1920 layout (diagonal ≈ 2203) gives startProgress ≈ 0.454.
     */
    private void playShowAnimation() {
        final WindowManager.LayoutParams iconLayoutParams = FloatIconLayer.getInstance().getWindowLayoutParams();
        final Rect layoutRect = ScreenUtils.getLayoutRect();
        final LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();

        float startScale = 1f * iconLayoutParams.width / layoutRect.width() * 0.8f;
        double dialogWidth = ScreenUtils.getDialogRectWithPadding().width();
        double diagonal = Math.hypot(layoutRect.width(), layoutRect.height());
        float startProgress = (float) (dialogWidth / diagonal);
        // 第一项为整数除法
        final float startX =  (iconLayoutParams.x + iconLayoutParams.width / 2) - 1f * iconLayoutParams.width / 2;
        // Because the first half is an integer, an odd size lands half a pixel before the icon's
        // edge: x 100 and width 121 give 100 + 60 - 60.5 = 99.5 for startX, while even sizes give
        // exactly x; startY follows the same rule.
        final float startY = (iconLayoutParams.y + iconLayoutParams.height / 2) - 1f * iconLayoutParams.height / 2;
        // The end position is the container's own layout margins, so the animation finishes where
        // the layout would place it anyway.
        final float startMarginLeft = containerParams.leftMargin;
        final float startMarginTop = containerParams.topMargin;

        containerLayout.setPivotX(0.5f);
        containerLayout.setPivotY(0.5f);

        // The root was left GONE by setupLayout or by the last fade, so it has to be visible
        // before the first frame.
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.requestFocus();
        // Every visual property below is driven from the animated fraction in the update listener,
        // which the interpolator eases at both ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerLayout, "show", 0, 1).setDuration(animDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Progress stays at startProgress for the first 70% and then ramps linearly to 1
                // over the last 30%; at fraction 0.85 it is startProgress + 0.5 * (1 -
                // startProgress).
                if (fraction < 0.7f) {
                    containerLayout.setProgress(startProgress);
                } else {
                    containerLayout.setProgress((fraction - 0.7f) * 1f / 0.3f * (1 - startProgress) + startProgress);
                }
                // Dims the backdrop with black whose alpha byte rises from 0 to 0x33; at fraction
                // 0.5 the alpha is (int) 25.5 = 25, giving 0x19000000.
                rootLayout.setBackgroundColor(((int) (0x33 * fraction)) << 24);
                // Alpha, position and scale all move linearly with the fraction: alpha from 0.3 to
                // 1, position from the icon to the margins, scale from startScale to 1.
                containerLayout.setAlpha(fraction * 0.7f + 0.3f);
                containerLayout.setX((startMarginLeft - startX) * fraction + startX);
                containerLayout.setY((startMarginTop - startY) * fraction + startY);
                containerLayout.setScaleX(startScale + (1 - startScale) * fraction);
                containerLayout.setScaleY(startScale + (1 - startScale) * fraction);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // animating is set here rather than in show(), so it covers only the time the
                // animator actually runs.
                animating = true;
                // Making the root visible and hiding the icon are posted to the main handler, so
                // they run after this callback returns.
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setVisibility(View.VISIBLE);
                        FloatIconLayer.getInstance().setIconShown(false);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        dialogView.setPagesActive(true);
                    }
                };
                // Pages become active 100 ms after the animation ends.
                MyApplication.getInstance().mainHandler.postDelayed(run, 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        dialogView.setPagesActive(true);
                    }
                };
                // A cancelled show also activates the pages after the same delay, so an
                // interrupted show leaves the dialog usable.
                MyApplication.getInstance().mainHandler.postDelayed(run, 100);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Final stage of an exit: fades the container from the 0.3 alpha the dismiss animation ends at
     * down to 0 in 100 ms, then hides the root and clears animating.
     */
    private void playHideAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerLayout, "alpha", 0.3f, 0).setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // GONE takes the dimmed root out of layout until playShowAnimation makes it
                // visible again.
                rootLayout.setVisibility(View.GONE);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        dialogView.setPagesActive(false);
                    }
                };
                // Pages are deactivated 100 ms after the fade, the same delay used when showing.
                MyApplication.getInstance().mainHandler.postDelayed(run, 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * instance is assigned before init() runs, so a getInstance call made during init returns this
     * same object instead of creating another.
     */
    public static DialogLayer getInstance() {
        if (instance == null) {
            instance = new DialogLayer();
            instance.init();
        }
        return instance;
    }

    /**
     * Builds the dialog only once; later calls return the existing view without adding the
     * listeners again.
     */
    private HomeDialog createView(Context context) {

        if (this.dialogView != null) return this.dialogView;
        this.dialogView = new HomeDialog(context);

        // 点击对话框外部时隐藏
        this.dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Only ACTION_DOWN is checked, using raw screen coordinates. A press outside the
                // dialog is ignored while animating; otherwise the dialog gets the first chance
                // through onOutsideTouch and is hidden only if that returns false. Returning false
                // lets the view still handle the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int)event.getRawX();
                    int y = (int)event.getRawY();
                    boolean isTouchInside = dialogView.isTouchInside(x, y);
                    if (!isTouchInside) {
                        if (animating)
                            return false;
                        if (!dialogView.onOutsideTouch())
                            hideIfShown();
                    }
                }

                return false;
            }
        });

        // 按返回键或菜单键时隐藏
        this.dialogView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Logger.logInfo("--------------------");
                // Back hides the dialog unless onBackPressed() is true, and menu always hides it.
                // The key is never consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!dialogView.onBackPressed())
                        hideIfShown();
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    hideIfShown();
                }
                return false;
            }
        });

        // Both lookups go through getView(), which reads dialogView, so they must come after its
        // assignment above.
        this.containerLayout = (RoundShowLayout) ViewFinder.findChildView(getView(), R.id.dialog_container);
        this.rootLayout = (LinearLayout) ViewFinder.findChildView(getView(), R.id.dialog_root);

        return this.dialogView;
    }

    /**
     * The parameter shadows the shown field and does not change it; true only refreshes the custom
     * pages through showView.
     */
    private void ensureView(boolean shown) {

        Context context = MyApplication.getInstance().getApplicationContext();
        createView(context);
        if (shown)
            showView();
    }

    /**
     * Reverse of the show animation over animDuration, ending at the floating icon. Progress drops
     * from 1 to endProgress in the first 30% and then holds, and alpha ends at 1 - 0.7 = 0.3,
     * which is where playHideAnimation begins its fade. The target x sits a tenth of the icon
     * width inside its left edge: x 500 and width 120 give 512.
     */
    private void playDismissAnimation() {

        final WindowManager.LayoutParams iconLayoutParams = FloatIconLayer.getInstance().getWindowLayoutParams();
        final Rect layoutRect = ScreenUtils.getLayoutRect();
        float endScale = 1f * iconLayoutParams.width / layoutRect.width() * 0.8f;
        double dialogWidth = ScreenUtils.getDialogRectWithPadding().width();
        double diagonal = Math.hypot(layoutRect.width(), layoutRect.height());
        final float endProgress =  (float) (dialogWidth / diagonal);
        final LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        final float marginLeft = containerParams.leftMargin;
        final float marginTop = containerParams.topMargin;
        final float endX =  iconLayoutParams.x + iconLayoutParams.width * 0.1f;
        final float endY =  iconLayoutParams.y;

        containerLayout.setPivotX(0.5f);
        containerLayout.setPivotY(0.5f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerLayout, "dismiss", 1, 0).setDuration(animDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (fraction < 0.3f) {
                    containerLayout.setProgress(1 + (endProgress - 1) * (fraction / 0.3f));
                } else {
                    containerLayout.setProgress(endProgress);
                }
                // Backdrop alpha falls from 0x33 to 0, the reverse of the show animation.
                rootLayout.setBackgroundColor(((int) (0x33 * (1 - fraction))) << 24);
                containerLayout.setAlpha(1 + (-0.7f) * fraction);
                containerLayout.setX(marginLeft + (endX - marginLeft) * fraction);
                containerLayout.setY(marginTop + (endY - marginTop) * fraction);
                containerLayout.setScaleX(1 + (endScale - 1) * fraction);
                containerLayout.setScaleY(1 + (endScale - 1) * fraction);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel bring the icon back and chain the fade, so animating stays
                // true until the fade ends.
                FloatIconLayer.getInstance().setIconShown(true);
                playHideAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FloatIconLayer.getInstance().setIconShown(true);
                playHideAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    public void applyBackgrounds() {
        dialogView.applyBackgrounds();
    }

    public void refreshSize(boolean animated) {
        dialogView.animateToggle(orientation, animated);
    }

    /**
     * Does not display anything or change shown; it only refreshes the custom pages once the view
     * exists.
     */
    public void showView() {

        if (dialogView != null) {
            dialogView.refreshCustomPages();
        }
    }

    /**
     * A null notification is ignored; any other one makes sure the view exists and refreshes its
     * pages.
     */
    public void onModelChanged(SystemNotification sc) {

        if (sc == null) return;

        ensureView(true);
    }

    /**
     * With shortHeight, only the height of the current params changes, so layoutParams must
     * already be set by setupLayout or getWindowLayoutParams. Without it, full-screen params are
     * rebuilt.
     */
    public void updateLayout(boolean shortHeight) {
        if (shortHeight) {
            layoutParams.height = getLayoutHeight();
        } else {
            layoutParams = getWindowLayoutParams();
        }

        // In both cases the current params are pushed to the root view's window through
        // TopLayerService.
        TopLayerService.getInstance().updateLayout(getView(), layoutParams);
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {

        // Full-screen overlay at the origin, with the smaller and larger screen sides paired by
        // orientation: a 1080 by 1920 screen gives 1920 x 1080 in landscape and 1080 x 1920 in
        // portrait.
        WindowManager.LayoutParams lp = OverlayLayoutParams.createFloatingOverlay();
        lp.x = 0;
        lp.y = 0;

        Point screenSize = ScreenUtils.getScreenSize();
        int smallWidth = screenSize.x < screenSize.y ? screenSize.x : screenSize.y;
        int bigWidth = screenSize.x < screenSize.y ? screenSize.y : screenSize.x;
        if (ScreenUtils.isLandscape()) {
            lp.width = bigWidth;
            lp.height = smallWidth;
        } else {
            lp.width = smallWidth;
            lp.height = bigWidth;
        }

        // The params are also stored, so calling this replaces layoutParams as a side effect.
        layoutParams = lp;
        return lp;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public int getLayerIndex() {
        return ELayerIndex.main_dialog.ordinal();
    }

    @Override
    public View getView() {
        return dialogView.getRootView();
    }

    /**
     * ActionManager is reset at once, while the dismiss animation only runs later on the main
     * handler.
     */
    public void dismissAll() {
        hideIfShown();
        ActionManager.getInstance().reset();
    }

    /**
     * Drops the call while animating or when already hidden. shown is cleared before the animation
     * is posted, so a second call made right after this one returns early.
     */
    public void hideIfShown() {
        if (animating) return;

        if (!shown) return;

        shown = false;
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playDismissAnimation();
            }
        });
    }

    public HomeDialog getDialogView() {
        return dialogView;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        // The orientation is stored even while hidden, so the next show() sees it differ from
        // savedOrientation and re-adds the window.
        orientation = newConfig.orientation;
        Logger.logInfo("------------------" + isShown() + ", " + orientation);
        if (isShown()) {
            hideIfShown();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    show();
                }
            };
            // show() returns early while animating, so the reopen has to wait past the default 250
            // ms dismiss and the 100 ms fade; 700 ms leaves room beyond those 350 ms.
            MyApplication.getInstance().mainHandler.postDelayed(run, 700);
        } else {
            dialogView.onHidden();
        }
    }

    /**
     * Height of the short window: the dialog's top offset, plus the status bar height when the
     * window type is TYPE_TOAST. layoutParams must be non-null when this runs.
     */
    public int getLayoutHeight() {

        int dialogHeight = dialogView.getTopOffset();
        boolean needStatusBar = layoutParams.type == WindowManager.LayoutParams.TYPE_TOAST;
        dialogHeight += needStatusBar ? ScreenUtils.getStatusBarHeight() : 0;
        return dialogHeight;
    }

    /**
     * Registers for configuration changes and builds the view right away.
     */
    public void init() {
        MyApplication.getInstance().addConfigListener(this);
        ensureView(true);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Always steps the dialog back one page; the child pages are reloaded only when current is
     * true.
     */
    public void refresh(boolean current) {
        dialogView.previousPage();

        if (current)
            dialogView.reloadChildPages();
    }

    public void setScrollEnabled(boolean enabled){
        dialogView.setScrollEnabled(enabled);
    }

    /**
     * The shown check comes after ensureView, so the view exists even when the call is dropped.
     * The animation is posted to the main handler, so it starts after this method returns, and
     * animating is only set once it begins.
     */
    public void show() {

        if (animating)
            return;

        ensureView(false);

        if (shown) {
            return;
        }

        shown = true;

        dialogView.refreshLayout();
        dialogView.onShow();
        // After an orientation change, the window is removed and re-added through addViewSorted before
        // animating. savedOrientation is updated right away, so only the first show after a change
        // does this.
        if (savedOrientation != orientation) {
            TopLayerService.getInstance().removeView(this);
            MyApplication.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    TopLayerService.getInstance().addViewSorted(DialogLayer.this);
                    playShowAnimation();
                }
            });

            savedOrientation = orientation;
        } else {
            MyApplication.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playShowAnimation();
                }
            });
        }
    }

    /**
     * Builds the same full-screen params as getWindowLayoutParams, records the orientation in both
     * fields so the first show() does not re-add the window, and attaches the view. The root
     * starts GONE, and only playShowAnimation makes it visible.
     */
    public void setupLayout() {

        WindowManager.LayoutParams oparams = OverlayLayoutParams.createFloatingOverlay();
        oparams.x = 0;
        oparams.y = 0;

        int width = ScreenUtils.getScreenSize().x < ScreenUtils.getScreenSize().y ? ScreenUtils.getScreenSize().x : ScreenUtils.getScreenSize().y;
        int height = ScreenUtils.getScreenSize().x < ScreenUtils.getScreenSize().y ? ScreenUtils.getScreenSize().y : ScreenUtils.getScreenSize().x;
        if (ScreenUtils.isLandscape()) {
            oparams.width = height;
            oparams.height = width;
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            oparams.width = width;
            oparams.height = height;
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        savedOrientation = orientation;

        layoutParams = oparams;

        TopLayerService.getInstance().attachView(getView(), oparams);

        rootLayout.setVisibility(View.GONE);
    }
}
