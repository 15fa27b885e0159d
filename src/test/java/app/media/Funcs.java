package app.media;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.model.FuncItemData;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import testing.Host;

/**
 * What the tests of the quick functions share: the program's start after the first-run guide, a
 * tap on the float icon and on a function of the home panel, and waits.
 */
public class Funcs {

    /** The program's start, as after the first-run guide (which clears the flag). */
    public static void start() throws Exception {
        Host.start();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for background work that posts back to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap on the middle of a view, and the click it makes. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        Host.idle();
    }

    /** Taps the float icon, then the function's cell on the panel's first page, and idles. */
    public static View run(int funcId) throws Exception {
        View icon = FloatIconLayer.getInstance().getView();
        touch(icon, MotionEvent.ACTION_DOWN, 16, 16);
        touch(icon, MotionEvent.ACTION_UP, 16, 16);
        idle(500);
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = find(DialogLayer.getInstance().getView(), funcId)) != null);
        cell[0].performClick();
        idle(1000);
        return cell[0];
    }

    private static View find(View view, int funcId) {
        Object tag = view.getTag(67108864);
        if (tag instanceof FuncItemData && ((FuncItemData) tag).funcId == funcId && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), funcId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
