/*
 * Helpers that drive the app's overlay screens in Robolectric tests, sharing the layer singletons
 * (FloatIconLayer, DialogLayer, EyeProtectLayer) and the main looper. start must come first: it
 * pauses frame callbacks and boots the app, so later time passes only through idle, waitFor or
 * Host.idle. Synthetic MotionEvents from touch feed tap, dragIcon and open, while all walks a view
 * tree depth first for first, find, page and window. Locators go from coarse to fine: page finds
 * the pager's page, grid waits for its RecyclerView to fill, and cell or pick pick out one row.
 * started, notification and press read or fire what the app hands to the system.
 */
package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrarel.touchmaster.R;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.EyeProtectLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.model.FuncItemData;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import testing.Host;

/**
 * What the tests of the float icon, the home panel, its pages and the quick functions share: the
 * program's start after the first-run guide, touches on a view, views found in a tree, and waits
 * for the main looper and background work.
 */
public class Panel {

    /**
     * The program's start, as after the first-run guide (which clears the flag). Animations keep
     * to the clock that idle() moves.
     */
    public static void start() throws Exception {
        // With frames paused, animation callbacks run only as the looper's clock is advanced, so
        // how far an animation gets depends on the ms passed to idle and not on wall time.
        ShadowChoreographer.setPaused(true);
        Host.start();
    }

    /** Runs the main looper for ms of its clock, frame by frame. */
    public static void idle(long ms) {
        // Steps of at most 16 ms let each frame's callbacks run before the next; idle(40) advances
        // 16, 16 and then 8 ms, and idle(0) or a negative value does nothing.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Waits for TaskExecutor work that posts back to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds: the sleep gives background threads real time, and the idle runs what
        // they posted back. That is about 5 s of wall time and 5 s of looper time. On timeout it
        // returns without failing, so the caller's next assertion or dereference is what shows it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    /**
     * Down time and event time are both now, and the meta state is 0; the event goes straight to
     * this view, so x and y are read in its own coordinates. The event is recycled once dispatch
     * returns, so a handler must not keep it.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap on the middle of a view, and the click it makes. */
    public static void tap(View view) {
        // Down and up at one point, with no move between them, so the gesture counts as a click.
        // View posts the click on ACTION_UP, and it runs only in Host.idle.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        Host.idle();
    }

    /** Drags the float icon from its centre to (x, y) and releases it there. */
    public static void dragIcon(float x, float y) {
        View icon = FloatIconLayer.getInstance().getView();
        // The window's position plus half the icon's size gives its centre in window-manager
        // coordinates; x 100 and a width of 48 give cx 124.
        float cx = FloatIconLayer.getInstance().getWindowLayoutParams().x + icon.getWidth() / 2f;
        float cy = FloatIconLayer.getInstance().getWindowLayoutParams().y + icon.getHeight() / 2f;
        touch(icon, MotionEvent.ACTION_DOWN, cx, cy);
        // A single move jumps straight to the target with no steps in between. Nothing idles after
        // the up, so the caller must idle for any settling animation.
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
    }

    /** The first view under root, root included, that matches, or null. */
    public static View first(View root, Predicate<View> match) {
        // Pre-order: root first, then each child's whole subtree before the next child. The list
        // is built in full before any test is run.
        for (View view : all(root)) {
            if (match.test(view)) {
                return view;
            }
        }
        return null;
    }

    /** The first view under root whose text is text, or null. */
    public static View find(View root, String text) {
        // Only TextViews and their subclasses qualify. contentEquals compares characters, so spans
        // in styled text don't matter; the match is exact and case-sensitive, and a null text
        // throws.
        return first(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The shown overlay window that holds a text, or null. */
    public static View window(String text) {
        // Hidden windows are skipped; among shown ones, the first in Host.overlayWindows order
        // wins.
        for (View window : Host.overlayWindows()) {
            if (window.isShown() && find(window, text) != null) {
                return window;
            }
        }
        return null;
    }

    /** The root view of a page of the open panel, in tab order. */
    public static View page(int index) {
        // The panel must be open, since DialogLayer's view is the tree searched.
        View root = DialogLayer.getInstance().getView();
        ViewPager pager = null;
        // The loop keeps the last ViewPager in pre-order, not the first; with none, pager stays
        // null and getChildAt throws NullPointerException.
        for (View view : all(root)) {
            if (view instanceof ViewPager) {
                pager = (ViewPager) view;
            }
        }
        // The pager adds the pages in tab order.
        return pager.getChildAt(index);
    }

    /** The grid of a page, once its items are loaded and laid out. */
    public static RecyclerView grid(int index) throws InterruptedException {
        // The wait is for more than one laid-out child. After about 5 s it returns the grid
        // anyway, even if it is still empty.
        RecyclerView grid = page(index).findViewById(R.id.rv_quick_func);
        waitFor(() -> grid.getChildCount() > 1);
        return grid;
    }

    /**
     * The recursion depth equals the tree's depth, and each call lists the whole subtree again.
     */
    private static java.util.List<View> all(View root) {
        java.util.List<View> views = new java.util.ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /** The grid's cell that shows a label. */
    public static View cell(RecyclerView grid, String label) {
        // Only attached children are searched, not every adapter item. Each must hold a
        // tv_quick_app view or this throws, and a label that is not shown does not match. The
        // result is the row itself, or null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_quick_app);
            if (name.isShown() && label.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The started activity's class, "home" for the launcher, or null. */
    public static String started() {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // start or null. The home category is tested first, so a home intent needs no component;
        // any other intent must carry one.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        return intent == null ? null : intent.hasCategory(Intent.CATEGORY_HOME) ? "home" : intent.getComponent().getClassName();
    }

    /** Taps the picker's item with a label. */
    public static void pick(View picker, String label) {
        // The label's TextView is climbed to the direct child of a RecyclerView, the row that
        // takes the click. A label that is not there gives a NullPointerException here.
        View item = Panel.find(picker, label);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Half a second of frames lets the grid and picker finish their change animations.
        Panel.idle(500);
    }

    /**
     * Lays the full-screen detector's window out as the system would: below the status bar (y > 0)
     * or at the origin in a full-screen app, shorter while a keyboard is up.
     */
    public static void layoutDetector(int y, int height) {
        // The layer's own params object is changed in place and handed back to updateLayout, so
        // the layer and the service see the same y and height. For example, y 0 with the full
        // screen height stands for a full-screen app.
        WindowManager.LayoutParams params = EyeProtectLayer.getInstance().getWindowLayoutParams();
        params.y = y;
        params.height = height;
        TopLayerService.getInstance().updateLayout(EyeProtectLayer.getInstance().getView(), params);
        idle(100);
    }

    /** Taps the float icon and waits for the panel's show animation. */
    public static HomeDialog open() {
        View icon = FloatIconLayer.getInstance().getView();
        // (16, 16) is in the icon's own coordinates, so it lands inside any icon at least 17
        // pixels square. The 500 ms runs the posted click and the panel's show animation.
        touch(icon, MotionEvent.ACTION_DOWN, 16, 16);
        touch(icon, MotionEvent.ACTION_UP, 16, 16);
        idle(500);
        return DialogLayer.getInstance().getDialogView();
    }

    /** Opens the panel, taps the function's cell on its first page, and idles; the cell. */
    public static View run(int funcId) throws Exception {
        open();
        // A one-element array, because a lambda can capture only effectively final locals; the
        // supplier stores the cell it finds there for use after the wait. A timeout leaves it
        // null, and performClick then throws.
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = first(DialogLayer.getInstance().getView(), view -> view.isShown()
                && view.getTag(67108864) instanceof FuncItemData && ((FuncItemData) view.getTag(67108864)).funcId == funcId)) != null);
        cell[0].performClick();
        // A second of frames lets the panel close and the function run after it.
        idle(1000);
        return cell[0];
    }

    /** The notification shown under this id, or null. */
    public static Notification notification(int id) {
        // The shadow NotificationManager returns what was posted under this id with no tag, or
        // null.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** A tap on a button of a notification: the broadcast its PendingIntent holds. */
    public static void press(String action) throws Exception {
        // FLAG_NO_CREATE fetches the broadcast PendingIntent the app already made for this action
        // with request code 0, and makes none. If none exists the result is null and send throws.
        PendingIntent.getBroadcast(Host.app(), 0, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
        Host.idle();
    }
}
