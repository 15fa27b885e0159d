/*
 * Owns the draggable float icon overlay window and its position, fading, pulsing and visibility
 * rules. Touches on the root view drive most of it: a tap shows DialogLayer, and a drag past a
 * threshold opens ExpandMenuLayer, moves the window with the finger and highlights sectors. On
 * release, the icon either runs the touched menu action and returns to where the drag began, or
 * snaps to the nearer side edge. Touch side effects go through a main-looper Handler keyed by
 * message codes, and window moves go through TopLayerService.updateLayer. Position lives in
 * windowParams, is saved as screen fractions after each move, and is adjusted on rotation,
 * keyboard and full-screen callbacks.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.model.SystemNotification;
import com.selsavan.point.widget.SmallDotView;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import app.utils.FeatureFlags;
import app.dialog.MessageDialog;
import notification.NotificationCenter;
import app.util.Logger;
import app.util.OverlayLayoutParams;
import app.util.PackageUtils;
import app.util.ScreenUtils;
import app.util.ThemeResources;
import app.util.ViewFinder;

/**
 * Singleton float icon overlay. It reacts to configuration changes, full-screen changes and
 * keyboard changes, and it drives ExpandMenuLayer while the icon is being dragged.
 */
public class FloatIconLayer implements ITopView, MyApplication.ConfigChangeListener,
                                       EyeProtectLayer.FullScreenListener, EyeProtectLayer.EyeProtectListener {
    private static FloatIconLayer instance;

    /**
     * Receives each animation frame's position, then one final call with isCompleted true.
     */
    interface MoveListener {
        void onPositionChanged(Point position, boolean isCompleted);
    }

    /**
     * Restartable countdown: each start brightens the view and re-posts itself, so the view dims
     * only after 3000 ms with no further start call.
     */
    private abstract static class AutoHideTimer implements Runnable {
        /**
         * Created with the no-argument constructor, so it binds to the looper of the thread that
         * builds the timer.
         */
        private Handler handler = new Handler();

        protected View view;
        private int autoHideViewDelay = 3000;

        public AutoHideTimer(View view) {
            this.view = view;
        }

        private void restartTimer() {
            brightenView(view);
            // Removing the pending run first keeps a single countdown alive however often start is
            // called.
            handler.removeCallbacks(this);
            handler.postDelayed(this, autoHideViewDelay);
        }

        public void start() {
            if(view == null) {
                return;
            }
            restartTimer();
        }
        protected abstract void dimView(View view);
        protected abstract void brightenView(View view);

        @Override
        public void run() {
            if(view != null) {
                dimView(view);
            }
        }
    }

    /**
     * Moves between two points at a constant speed rather than in a fixed time, reporting each
     * frame through a MoveListener.
     */
    private class PositionAnimator {
        private final int speedPx = ScreenUtils.dpToPx(300F);
        private MoveListener listener;
        private Point target;

        private void notifyListener(Point position, boolean completed) {
            if (listener != null) {
                listener.onPositionChanged(position, completed);
            }
        }

        void startMove(Point initialPosition, Point targetPosition, MoveListener listener) {
            this.listener = listener;
            // Kept so both end and cancel report exactly the target, not the last interpolated
            // frame.
            target = targetPosition;
            animateMove(initialPosition, targetPosition);
        }

        void animateMove(Point initialPosition, Point targetPosition) {
            int distance = Math.abs((int) Math.hypot(initialPosition.x - targetPosition.x, initialPosition.y - targetPosition.y));
            // Duration scales with distance: at a speedPx of 900, a 450 px trip lasts 450 / 900 *
            // 1000 = 500 ms, and zero distance gives zero duration.
            int ms = (int) (distance * 1.0F / speedPx * 1000.0F);
            ValueAnimator animator = ValueAnimator.ofObject(
                    new TypeEvaluator<Point>() {
                        @Override
                        public Point evaluate(float v, Point p1, Point p2) {
                            // Linear interpolation truncated to int; halfway from (0,0) to
                            // (100,51) gives (50,25).
                            int x = (int) ((p1.x + ((p2.x - p1.x) * v)));
                            int y = (int) ((p1.y + ((p2.y - p1.y) * v)));
                            return new Point(x, y);
                        }
                    },
                    initialPosition,
                    targetPosition);
            animator.setDuration(ms);

            animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Point p = (Point)animation.getAnimatedValue();
                    notifyListener(p, false);
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A cancelled move still reports completion at the target, so the listener's
                    // end-of-move work runs in both cases.
                    notifyListener(target, true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    notifyListener(target, true);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    /**
     * Adds dim, brighten and notification-pulse animations to the timer; every animator it plays
     * is kept in runningAnimators, so starting one cancels any other still running.
     */
    private class FadeAnimator extends AutoHideTimer {
        private ObjectAnimator dimAnimator;
        private ObjectAnimator brightenAnimator;
        private AnimatorSet pulseSet;
        /**
         * Alpha the icon settles at when idle; all three animations use it as their low end.
         */
        private float dimAlpha = 0.3F;
        protected List<Animator> runningAnimators;
        public FadeAnimator(View view) {
            super(view);
            runningAnimators = new ArrayList<>();
        }

        private void playAnimator(Animator animator) {
            cancelRunning();
            if(animator != null) {
                animator.start();
            }
        }

        private void cancelRunning() {
            for(Animator animator : runningAnimators) {
                if(animator != null && animator.isRunning()) {
                    animator.cancel();
                }
            }
        }

        @Override
        protected void dimView(View theView) {

            // Built once on first use and reused; dims from full alpha to dimAlpha over 800 ms.
            if(dimAnimator == null) {
                dimAnimator = ObjectAnimator.ofFloat(theView, "alpha", 1.0f, dimAlpha).setDuration(800);
                runningAnimators.add(dimAnimator);
            }

            playAnimator(dimAnimator);
        }

        @Override
        protected void brightenView(View theView) {
            if(brightenAnimator == null) {
                // Brightening takes 100 ms, against 800 ms for dimming.
                brightenAnimator = ObjectAnimator.ofFloat(theView, "alpha", dimAlpha, 1.0f).setDuration(100);
                runningAnimators.add(brightenAnimator);
            }

            playAnimator(brightenAnimator);
        }

        public void playPulse() {
            if(view == null) {
                return;
            }

            if (pulseSet == null) {
                // One pulse step is a rise and a fall of 300 ms each; five cloned pairs played in
                // sequence give a 3000 ms pulse, and cloning gives each of the ten steps its own
                // animator object.
                ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", dimAlpha, 1f).setDuration(300);
                ObjectAnimator a2 = ObjectAnimator.ofFloat(view, "alpha", 1f, dimAlpha).setDuration(300);

                List<Animator> animators = new ArrayList<>();

                for (int i = 0; i < 5; i++) {
                    animators.add(a.clone());
                    animators.add(a2.clone());
                }

                pulseSet = new AnimatorSet();
                pulseSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // While pulsing, the small dot is hidden and appIcon, set by
                        // refreshAppIcon, is shown; the end callback swaps them back.
                        setSmallDotVisible(false);
                        appIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setSmallDotVisible(true);
                        appIcon.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                pulseSet.playSequentially(animators);
                runningAnimators.add(pulseSet);
            }

            // Cancels any dim or brighten still running before the pulse starts.
            playAnimator(pulseSet);
        }
    }

    /**
     * Shared with TopLayerService through getWindowLayoutParams; the drag code treats x and y as
     * the window's top-left corner.
     */
    private WindowManager.LayoutParams windowParams;
    private LinearLayout rootView;
    private RelativeLayout floatLayoutRoot;
    private Context context;
    /**
     * Side length of the square window in pixels, also used as the right-edge inset on rotation.
     */
    private int iconSize = ScreenUtils.dpToPx(32F);
    private boolean dragging;
    /**
     * Cached orientation, compared against the live one in isOrientationChanged.
     */
    private boolean landscape = false;
    private ImageView topIcon;
    private ImageView appIcon;
    private FadeAnimator fadeHelper;
    /**
     * Holds the y from before the keyboard moved the icon, and it is restored when the keyboard
     * goes. It is also refreshed at the end of every move animation.
     */
    private int savedY;

    private FloatIconLayer() {
        context = MyApplication.getInstance();

        // initView must run before anything reads rootView or windowParams.
        initView();
        MyApplication.getInstance().addConfigListener(this);
        // Seeds landscape so the first configuration change compares against the starting
        // orientation.
        updateOrientation();

        showGuideIfNeeded();
    }

    public static FloatIconLayer getInstance() {
        // The constructor's posted guide runnable calls getInstance only later, after instance has
        // been assigned here.
        if(instance == null) {
            instance = new FloatIconLayer();
        }
        return instance;
    }

    private void initLayoutParams() {
        // Not focusable and not touch-modal, so key input and touches outside the small square go
        // to whatever lies beneath the window.
        windowParams = OverlayLayoutParams.createBase();
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        windowParams.height = windowParams.width = iconSize;
        Point p = ScreenUtils.getOrientedScreenSize();
        windowParams.x = 0;
        // Default spot is the left edge at half the screen height, used only when no position was
        // saved.
        windowParams.y = p.y / 2;

        restorePosition();
    }

    private void showGuideIfNeeded() {
        if (shouldShowGuide()) {
            // Posted rather than run directly: calling getInstance here would start a second
            // construction, because instance is assigned only after the constructor returns.
            MyApplication.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getInstance().setIconShown(false);
                }
            });
        }
    }

    private void updateWindowPosition() {
        TopLayerService.getInstance().updateLayer(this);
    }

    private boolean shouldShowGuide() {
        return DataSave.getDefault().getBooleanOrDefault("should_show_float_guide", true);
    }

    private void restorePosition() {
        // Only the x key is checked; in this class x and y are written together by savePosition.
        if(DataSave.getDefault().contains("key_float_pos_x")) {
            Point ssize = ScreenUtils.getOrientedScreenSize();
            // Stored values are fractions of the oriented screen size: 0.5 on a 1080 px width
            // restores x 540.
            int x = (int)(ssize.x*DataSave.getDefault().getFloat("key_float_pos_x"));
            int y = (int)(ssize.y*DataSave.getDefault().getFloat("key_float_pos_y"));
            windowParams.x = x;
            windowParams.y = y;
        }

    }

    private void savePosition() {
        Point ssize = ScreenUtils.getOrientedScreenSize();
        // Stores fractions rather than pixels so a restore scales to the current screen size; x
        // 270 on a 1080 px width saves 0.25.
        DataSave.getDefault().putFloat("key_float_pos_x", windowParams.x*1f/ssize.x);
        DataSave.getDefault().putFloat("key_float_pos_y", windowParams.y*1f/ssize.y);
    }
    private void refreshAppIcon() {
        List<SystemNotification> notifications = NotificationCenter.getInstance().getNotifications();
        if(notifications != null && notifications.size() > 0) {
            // Uses the last notification in the list; with an empty list or no icon for the
            // package, appIcon keeps its previous image.
            SystemNotification model = notifications.get(notifications.size() - 1);
            Drawable drawable = PackageUtils.getAppIcon(model.getPackageName());
            if(drawable != null) {
                appIcon.setImageDrawable(drawable);
            }
        }
    }

    private void setupDragListener() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: finger and window position at ACTION_DOWN, and whether the finger
            // has travelled past moveThreshold.
            private PointF downPoint = new PointF();
            private PointF startPos = new PointF();
            private boolean moved;
            private int moveThreshold;

            {
                moveThreshold = ScreenUtils.dpToPx(15F);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while the float guide is open leaves the touch unconsumed, so
                // the icon neither drags nor opens anything.
                if (FeatureFlags.floatGuideOpen) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint.set(event.getRawX(), event.getRawY());
                        // startPos is the window position to animate back to when a drag ends on a
                        // menu sector.
                        startPos.set(windowParams.x, windowParams.y);

                        dragging = false;
                        moved = false;

                        // 10003 restarts the fade timer, brightening the icon, and 10007 re-syncs
                        // overlay permission state; both run later on the main looper.
                        handler.sendEmptyMessage(10003);
                        handler.sendEmptyMessage(10007);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int d = (int) Math.hypot(event.getRawX() - downPoint.x, event.getRawY() - downPoint.y);
                        // Once the finger is more than 15 dp from the down point, moved stays true
                        // for the rest of the gesture even if the finger comes back.
                        if (d > moveThreshold) {
                            moved = true;
                        }

                        if (moved) {
                            // The first move of a drag toggles the menu via 10002 and shows its
                            // window via 10005, once per gesture.
                            if (!dragging) {
                                dragging = true;
                                handler.sendEmptyMessage(10002);
                                handler.sendEmptyMessage(10005);
                            }

                            int x1 = (int) event.getRawX();
                            int y1 = (int) event.getRawY();
                            // Keep the icon centre inside the real screen bounds.
                            int x = Math.min(Math.max(windowParams.width / 2, x1),
                                    ScreenUtils.getRealScreenSize().x - windowParams.width / 2);
                            int y = Math.min(Math.max(windowParams.height / 2, y1),
                                    ScreenUtils.getRealScreenSize().y - windowParams.height / 2);
                            // Converts the clamped centre back to a top-left corner: with width 96
                            // and finger x 20, the centre clamps to 48 and windowParams.x becomes
                            // 0.
                            windowParams.x = x - windowParams.width / 2;
                            windowParams.y = y - windowParams.height / 2;

                            // The window update is posted to the main handler rather than applied
                            // inline.
                            postPositionUpdate(event);

                            // Highlights the menu sector under the raw finger position.
                            ExpandMenuLayer.getInstance().dispatchTouch((int) event.getRawX(), (int) event.getRawY());
                        }

                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture that never passed the threshold counts as a tap: it hides the
                        // dot and shows DialogLayer, with no snapping.
                        if (!moved) {
                            setSmallDotVisible(false);
                            DialogLayer.getInstance().show();
                            return true;
                        }
                        Point initialPosition = new Point(windowParams.x, windowParams.y);
                        Point targetPosition;
                        // clickAt both reports a hit and queues the sector's action; on a hit the
                        // icon returns to where the drag started, otherwise it snaps to the nearer
                        // side.
                        if (ExpandMenuLayer.getInstance().clickAt((int) event.getRawX(), (int) event.getRawY())) {
                            targetPosition = new Point((int) startPos.x, (int) startPos.y);
                        } else {
                            targetPosition = snapToEdge(initialPosition, windowParams.width);
                        }
                        animateToTarget(initialPosition, targetPosition);
                        return true;

                    default:
                        return true;
                }
                // Reached only after the ACTION_DOWN case breaks out of the switch.
                return true;
            }
        });
    }

    private void postPositionUpdate(MotionEvent event) {
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateWindowPosition();
            }
        });
    }

    /**
     * Through 10006, the menu is moved to the target before the icon's animation begins.
     */
    private void animateToTarget(Point initialPosition, Point targetPosition) {
        Message msg = Message.obtain();
        msg.what = 10006;
        msg.obj = targetPosition;
        handler.sendMessage(msg);

        (new PositionAnimator()).startMove(
                initialPosition,
                targetPosition,
                new MoveListener() {
                    @Override
                    public void onPositionChanged(Point position, boolean isCompleted) {
                        // Every frame rewrites windowParams and pushes it to the window; only the
                        // final call also moves the menu, records savedY and persists the
                        // position.
                        windowParams.x = position.x;
                        windowParams.y = position.y;
                        updateWindowPosition();
                        if (isCompleted) {
                            ExpandMenuLayer.getInstance().updatePosition(position.x, position.y);
                            // savedY follows every finished move, so a later keyboard hide returns
                            // here rather than to an older spot.
                            savedY = position.y;
                            savePosition();
                        }
                    }
                }
        );
    }

    private boolean updateOrientation() {
        landscape = ScreenUtils.isLandscape();
        return landscape;
    }

    private boolean isOrientationChanged() {
        // Updates the cached flag as a side effect, so a second call for the same rotation returns
        // false.
        boolean oldLandscape = landscape;
        boolean curLandscape = ScreenUtils.isLandscape();
        if (oldLandscape != curLandscape) {
            landscape = curLandscape;
            return true;
        }

        return false;
    }


    private void initView() {
        initLayoutParams();
        // Inflated with no parent and measured unconstrained so a measured size exists before
        // attachment; ExpandMenuLayer reads that size for its menu.
        rootView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.top_layer, null);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatLayoutRoot = (RelativeLayout) ViewFinder.findChildView(rootView, R.id.float_layout_root);
        topIcon = (ImageView) ViewFinder.findChildView(rootView, R.id.btn_top_icon);
        appIcon = (ImageView) ViewFinder.findChildView(rootView, R.id.iv_app_icon);

        // Touch handling attaches to rootView, while fading applies to floatLayoutRoot.
        setupDragListener();

        fadeHelper = new FadeAnimator(floatLayoutRoot);

        // Starts the first dim countdown right away.
        fadeHelper.start();
        loadIconImage();
    }

    private void toggleMenu() {
        if (ExpandMenuLayer.getInstance().isMenuShowing()) {
            ExpandMenuLayer.getInstance().closeMenu();
        } else {
            ExpandMenuLayer.getInstance().openMenu();
        }
    }

    /**
     * Keeps y and moves x to the nearer side: x is 0 when the icon's left edge is at or left of
     * mid-screen, otherwise screen width minus width. For example, x 700 on a 1080 px screen with
     * width 96 snaps to 984. The landscape and portrait branches compute the same result.
     */
    private Point snapToEdge(Point initialPosition, int width) {
        Point targetPosition = new Point();
        int x = 0;
        if (landscape) {
            if(initialPosition.x > ScreenUtils.getScreenSize().x/2) {
                x = ScreenUtils.getScreenSize().x;
            }
            targetPosition.x = x;
            x+=x>0 ? -width : 0;
        } else {
            if(initialPosition.x > ScreenUtils.getScreenSize().x/2) {
                x = ScreenUtils.getScreenSize().x;
            }
            targetPosition.x = x;
            x+=x>0 ? -width : 0;
        }
        targetPosition.x = x;
        targetPosition.y = initialPosition.y;
        return targetPosition;
    }

    // Runs touch side effects on the main thread, keyed by message code.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10001 hides the small dot and toggles DialogLayer between shown and dismissed.
                case 10001:
                    setSmallDotVisible(false);
                    if (DialogLayer.getInstance().isShown()) {
                        DialogLayer.getInstance().dismissAll();
                    } else {
                        DialogLayer.getInstance().show();
                    }
                    break;

                case 10002:
                    toggleMenu();
                    break;

                case 10003:
                    if(fadeHelper != null) {
                        fadeHelper.start();
                    }
                    break;

                case 10005:
                    ExpandMenuLayer.getInstance().setMenuShown(true);
                    break;

                // 10006 carries the animation target Point in obj; any other payload is ignored.
                case 10006:
                    Object obj = msg.obj;
                    if (obj instanceof Point) {
                        Point point = (Point) obj;
                        ExpandMenuLayer.getInstance().updatePosition(point.x, point.y);
                    }
                    break;

                case 10007:
                    OverlayLayoutParams.syncPermissionState();
                    break;

                default:
                    break;
            }
        }
    };

    public void refreshIcon() {
        // Updates appIcon from the latest notification, then pulses so that icon shows briefly in
        // place of the dot.
        refreshAppIcon();
        if(fadeHelper != null) {
            fadeHelper.playPulse();
        }
    }

    public boolean isDotsEnabled() {
        return DataSave.getDefault().getBooleanOrDefault("setting_dots_open", true);
    }

    public boolean isIconVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setIconAlpha(float alpha) {
        floatLayoutRoot.setAlpha(alpha);
    }

    /**
     * Shows a dialog offering to hide the icon in full screen; it returns early if, by the time it
     * runs, the overlay has closed, the icon is hidden or the permission guide is up.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if(!ScreenUtils.isOverlayShowing() || !isIconVisible() || PermissionGuideLayer.getInstance().isShowing()) {
                return;
            }

            String msg = MyApplication.getInstance().getString(R.string.tip_need_hide_full_screen, MyApplication.getInstance().getString(R.string.app_name));
            MessageDialog dialog = new MessageDialog(rootView);
            WindowManager.LayoutParams params = dialog.getLayoutParams();
            OverlayLayoutParams.applyOverlayType(params);
            dialog.updateLayoutParams(params);
            dialog.setMessage(msg)
                    .setNegativeButtonResource(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // OK stores the hide choice, hides the icon if the full-screen overlay
                            // is still showing, and broadcasts update_hide_full.
                            DataSave.getDefault().putBoolean("setting_hide_full_screen", true);
                            if(ScreenUtils.isOverlayShowing()) {
                                FloatIconLayer.getInstance().setIconShown(false);
                            }

                            context.sendBroadcast(new Intent("update_hide_full"));
                        }
                    })
                    .setPositiveButtonResource(android.R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DataSave.getDefault().putBoolean("setting_hide_full_screen", false);
                        }
                    })
                    .show();
            // Cleared once the dialog is shown, whichever button is pressed, so
            // onFullScreenChanged does not schedule the tip again.
            DataSave.getDefault().putBoolean("setting_is_first_full_screen", false);
        }
    };

    public void setIconShown(boolean show) {
        if (show) {
            // Showing is refused while the overlay reports full screen and the user chose to hide
            // there; hiding always applies.
            boolean overlay = ScreenUtils.isOverlayShowing();
            boolean hide = DataSave.getDefault().getBooleanOrDefault("setting_hide_full_screen", false);
            if (overlay && hide) {
                return;
            }
            rootView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the icon takes no layout space in its window.
            rootView.setVisibility(View.GONE);
        }
    }

    public void registerLayer() {
        TopLayerService.getInstance().addLayer(this);
        EyeProtectLayer.getInstance().addFullScreenListener(this);
        EyeProtectLayer.getInstance().addEyeProtectListener(this);
    }

    public void setSmallDotVisible(boolean display) {
        // Looked up on every call; the dot view is not cached.
        SmallDotView dotView = (SmallDotView) rootView.findViewById(R.id.icon_small_dot);
        dotView.setVisibility(display? View.VISIBLE : View.INVISIBLE);
    }

    public void loadIconImage() {

        ThemeResources.setImageThemeDrawable(topIcon, R.drawable.ic_float_icon);
    }

    public void setPosition(int x, int y) {
        windowParams.x = x;
        windowParams.y = y;
        updateWindowPosition();
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        // Full-screen handling is skipped entirely when dots are off, while the first-run guide is
        // pending, or while floatGuideResumed is set.
        if (!isDotsEnabled()) {
            return;
        }

        if (shouldShowGuide()) {
            return;
        }

        if (FeatureFlags.floatGuideResumed) {
            return;
        }

        if (isFullScreen) {
            boolean hide = DataSave.getDefault().getBooleanOrDefault("setting_hide_full_screen", false);
            if (hide) {
                getInstance().setIconShown(false);
                return;
            }

            boolean tips = DataSave.getDefault().getBooleanOrDefault("setting_is_first_full_screen", true);
            if(tips) {
                // Removing before posting keeps at most one pending tip when full-screen events
                // repeat within 3000 ms.
                MyApplication.getInstance().mainHandler.removeCallbacks(hideTipRunnable);
                MyApplication.getInstance().mainHandler.postDelayed(hideTipRunnable, 3000);
            }
        } else {
            // Leaving full screen asks for the icon back; setIconShown may still refuse while the
            // overlay is reported as showing.
            getInstance().setIconShown(true);
        }
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getLayerIndex() {
        return ELayerIndex.small_circle.ordinal();
    }

    @Override
    public void onKeyboardChanged(boolean shown) {
        Logger.logInfo("------------------" + shown);
        if(shown) {
            // The icon moves to 30% of the screen height only when its bottom falls inside the
            // bottom strip that the keyboard takes. For example, on a 2000 px screen with a change
            // amount of 200, an icon at y 1750 with height 96 reaches 1846, which is not below
            // 1800, so it moves to y = 600.
            if(windowParams.y+windowParams.height < ScreenUtils.getScreenSize().y - EyeProtectLayer.getInstance().getChangeAmount()) {
                savedY = windowParams.y;
            } else {
                savedY = windowParams.y;
                windowParams.y= (int) (ScreenUtils.getScreenSize().y*0.3D);
            }
        } else {
            // Keyboard gone: return to the y saved when it appeared or at the end of the last
            // move.
            windowParams.y = savedY;
        }
        updateWindowPosition();
        // The menu follows so it is placed at the icon's new spot.
        ExpandMenuLayer.getInstance().updatePosition(windowParams.x, windowParams.y);
    }

    @Override
    public View getView() {
        // Rebuilds the view if none exists; initView also resets windowParams to the saved or
        // default position.
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only rotation matters here; other configuration changes leave the icon where it is.
        if (!isOrientationChanged()) {
            return;
        }

        updateOrientation();

        // oldParams refers to the same object as windowParams; the x tests below still read the x
        // from before this call, because x is written only after them.
        WindowManager.LayoutParams oldParams = windowParams;
        // oldW is the shorter and oldH the longer side of the current screen, whichever way it is
        // turned.
        int oldW = (ScreenUtils.getScreenSize().y > ScreenUtils.getScreenSize().x) ? ScreenUtils.getScreenSize().x : ScreenUtils.getScreenSize().y;
        int oldH = (ScreenUtils.getScreenSize().y > ScreenUtils.getScreenSize().x) ? ScreenUtils.getScreenSize().y : ScreenUtils.getScreenSize().x;

        if (landscape) {
            // Scales y from the long side to the short one: on 1080 by 2160, y 1000 becomes 1000 /
            // 2160 * 1080 = 500. An icon right of x 0 goes to the right edge, the long side minus
            // iconSize.
            windowParams.y = (int) (1f*windowParams.y / oldH * oldW);
            if (oldParams.x > 0) {
                windowParams.x = oldH - iconSize;
            } else {
                windowParams.x = 0;
            }
        } else {
            // Back in portrait, y scales the other way, short side to long, and the right edge
            // becomes the short side minus iconSize.
            windowParams.y = (int) (1f*windowParams.y / oldW * oldH);
            if (oldParams.x > 0) {
                windowParams.x = oldW - iconSize;
            } else {
                windowParams.x = 0;
            }
        }

        updateWindowPosition();
        ExpandMenuLayer.getInstance().updatePosition(windowParams.x, windowParams.y);
    }
}
