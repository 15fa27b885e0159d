/*
 * Runs scripted demos on the live overlay layers, using one main-looper Handler for timed steps
 * and one ValueAnimator for icon motion. playClickAnim schedules press, panel show, panel hide and
 * the end broadcast at fixed offsets. playSlideAnim chains two icon moves through their end
 * callbacks, with a hold in between. Both begin with stopAnim, so only one demo runs at a time,
 * and the two playing flags tell stopAnim which layer state to restore.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.ExpandMenuLayer;
import com.selsavan.point.layer.FloatIconLayer;

import app.util.Logger;
import app.util.ScreenUtils;

/**
 * Plays the first-run demos of FloatGuideActivity on the real float icon: a tap that opens the
 * home panel, and a drag that opens the ring menu. Each demo ends with the broadcast the guide
 * waits for, "end_click_anim" or "end_slide_anim". stopAnim cancels a demo and puts the icon,
 * panel and menu back.
 */
public class GuideController {
    private static GuideController instance;

    // How long the opened panel and the dragged menu stay on screen
    private static final int PANEL_SHOW_TIME = 2500;
    private static final int MENU_HOLD_TIME = 800;

    /**
     * Every delayed step goes through this handler, so removeCallbacksAndMessages(null) in
     * stopAnim drops all pending steps of either demo.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ValueAnimator moveAnimator;
    private boolean clickPlaying;
    private boolean slidePlaying;
    /**
     * Set by playSlideAnim. Each move frame keeps y at startY, and closeMenu and stopAnim return
     * the icon and menu to startX, startY.
     */
    private int startX;
    private int startY;

    public static GuideController getInstance() {
        if (instance == null) {
            instance = new GuideController();
        }
        return instance;
    }

    private void sendEnd(String action) {
        Logger.logInfo("guide demo end: " + action);
        MyApplication.getInstance().sendBroadcast(new Intent(action));
    }

    /**
     * Presses the icon, opens the home panel as a tap does, closes it again and reports the end.
     */
    public void playClickAnim() {
        // Cancels any earlier demo first, so its pending steps cannot fire into this one.
        stopAnim();
        clickPlaying = true;
        final FloatIconLayer icon = FloatIconLayer.getInstance();
        icon.setIconShown(true);
        final View view = icon.getView();
        // Shrinks to 80% over 150 ms. The first step below starts at that same 150 ms, growing the
        // icon back and showing the panel.
        view.animate().scaleX(0.8F).scaleY(0.8F).setDuration(150).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1F).scaleY(1F).setDuration(150).start();
                icon.setSmallDotVisible(false);
                DialogLayer.getInstance().show();
            }
        }, 150);

        // Press runs 0 to 150 ms and release 150 to 300 ms, then the panel stays for
        // PANEL_SHOW_TIME, so the hide runs at 2800 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogLayer.getInstance().hideIfShown();
            }
        }, 300 + PANEL_SHOW_TIME);

        // Runs at 2800 + animDuration + 100 ms, after the panel's close animation. clickPlaying
        // stays true until then, so stopAnim can still restore the icon.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickPlaying = false;
                sendEnd("end_click_anim");
            }
        }, 300 + PANEL_SHOW_TIME + DialogLayer.animDuration + 100);
    }

    /**
     * Drags the icon toward the middle of the screen with the ring menu open, holds it over a
     * sector, brings it back, closes the menu and reports the end.
     */
    public void playSlideAnim() {
        stopAnim();
        slidePlaying = true;
        final FloatIconLayer icon = FloatIconLayer.getInstance();
        icon.setIconShown(true);
        WindowManager.LayoutParams params = icon.getWindowLayoutParams();
        startX = params.x;
        startY = params.y;
        int distance = ScreenUtils.dpToPx(90F);
        // Toward the middle: right from the left edge, left from the right edge
        final int endX = startX < ScreenUtils.getScreenSize().x / 2 ? startX + distance : startX - distance;

        // The menu is placed at the start point and opened before the icon moves, so the first
        // frames already reach its sectors.
        ExpandMenuLayer.getInstance().updatePosition(startX, startY);
        ExpandMenuLayer.getInstance().openMenu();
        ExpandMenuLayer.getInstance().setMenuShown(true);

        // Out in 700 ms, hold for MENU_HOLD_TIME, back in 400 ms. Each stage starts from the
        // previous stage's end task, so one cancel stops the whole chain.
        moveIcon(startX, endX, 700, new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveIcon(endX, startX, 400, new Runnable() {
                            @Override
                            public void run() {
                                closeMenu();
                                slidePlaying = false;
                                sendEnd("end_slide_anim");
                            }
                        });
                    }
                }, MENU_HOLD_TIME);
            }
        });
    }

    /**
     * Moves the icon along its row, highlighting the menu sector under its centre as a finger
     * would. The end task runs only if the move was not cancelled.
     */
    private void moveIcon(final int fromX, final int toX, int duration, final Runnable endTask) {
        final FloatIconLayer icon = FloatIconLayer.getInstance();
        moveAnimator = ValueAnimator.ofInt(fromX, toX);
        moveAnimator.setDuration(duration);
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (Integer) animation.getAnimatedValue();
                icon.setPosition(x, startY);
                WindowManager.LayoutParams params = icon.getWindowLayoutParams();
                // The touch point is the icon's centre: its x plus half the window width and
                // startY plus half the height.
                ExpandMenuLayer.getInstance().dispatchTouch(x + params.width / 2, startY + params.height / 2);
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also fires after a cancel, so this per-move flag keeps stopAnim's
            // cancel from starting the next stage.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    endTask.run();
                }
            }
        });
        moveAnimator.start();
    }

    private void closeMenu() {
        // A point far off the ring clears the highlight
        ExpandMenuLayer.getInstance().dispatchTouch(-10000, -10000);
        ExpandMenuLayer.getInstance().closeMenu();
        ExpandMenuLayer.getInstance().setMenuShown(false);
        ExpandMenuLayer.getInstance().updatePosition(startX, startY);
    }

    public void stopAnim() {
        handler.removeCallbacksAndMessages(null);
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        moveAnimator = null;

        // A cancelled scale animation leaves the view part-way, so the scale is also set back to 1
        // directly.
        if (clickPlaying) {
            clickPlaying = false;
            View view = FloatIconLayer.getInstance().getView();
            view.animate().cancel();
            view.setScaleX(1F);
            view.setScaleY(1F);
            DialogLayer.getInstance().hideIfShown();
        }

        // The icon jumps back to where the slide began, and the menu is cleared, closed and moved
        // back.
        if (slidePlaying) {
            slidePlaying = false;
            FloatIconLayer.getInstance().setPosition(startX, startY);
            closeMenu();
        }
    }
}
