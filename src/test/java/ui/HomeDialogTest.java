/*
 * Drives the floating panel the way a user does: tapping the floating icon, swiping and tapping
 * tabs, pressing keys and touching outside the panel. Each test starts the program through Panel
 * and opens the panel with it. The test then checks what DialogLayer's root shows, which activity
 * was started and which overlay windows exist. Notification tests post through the Notices monitor
 * before the panel opens, so the list page has data.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.evrarel.touchmaster.R;
import com.selsavan.point.MainActivity;
import com.selsavan.point.NotificationMonitor;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.widget.RoundShowLayout;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import notification.NotificationCenter;
import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeDialogTest extends Notices.Case {

    /**
     * The root view DialogLayer holds; it is the same view for every call within a test.
     */
    private static View root() {
        return DialogLayer.getInstance().getView();
    }

    @Test
    public void panelOpensWithACircularRevealFromTheIconAndBackCloses() throws Exception {
        Panel.start();
        View icon = FloatIconLayer.getInstance().getView();
        RoundShowLayout box = root().findViewById(R.id.dialog_container);

        // A down and up at the same point with no move in between is a tap on the icon, which
        // opens the panel.
        Panel.touch(icon, MotionEvent.ACTION_DOWN, 16, 251);
        Panel.touch(icon, MotionEvent.ACTION_UP, 16, 251);
        Panel.idle(100);
        assertTrue(root().isShown());
        assertTrue(DialogLayer.getInstance().isShown());
        // 100 ms in, the reveal is still running: progress and scale are both below 1.
        assertTrue(box.getProgress() < 1f);
        assertTrue(box.getScaleX() < 1f);
        Panel.idle(400);
        assertEquals(1f, box.getProgress(), 0f);
        assertEquals(1f, box.getScaleX(), 0f);
        // 500 ms after the tap, both are exactly 1 and the root is dimmed with black at alpha
        // 0x33, 51 of 255 (about 20%). The icon stays hidden while the panel is open.
        assertEquals(0x33000000, ((ColorDrawable) root().getBackground()).getColor());
        assertFalse(icon.isShown());

        // A single ACTION_DOWN of Back is enough; 500 ms later the panel is closed and the icon
        // shows again.
        root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Panel.idle(500);
        assertFalse(root().isShown());
        assertFalse(DialogLayer.getInstance().isShown());
        assertTrue(icon.isShown());
    }

    @Test
    public void tabButtonOpensTheQrScanner() throws Exception {
        // Camera access is granted before the start, so the tap goes straight to starting
        // CaptureActivity.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Panel.start();
        Panel.open();

        root().findViewById(R.id.btn_qr_code).performClick();
        Panel.idle(600);

        assertEquals(CaptureActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(root().isShown());
    }

    @Test
    public void swipesAndTabsSwitchPagesAndTheirButton() throws Exception {
        Panel.start();
        Panel.open();
        // Page 0 sits directly in the ViewPager, so its parent is the pager.
        ViewPager pager = (ViewPager) Panel.page(0).getParent();

        int y = pager.getHeight() / 2;
        // Drags leftward from x 300 to x 20 in 14 moves of 20 px, 16 ms apart, which is enough to
        // move to page 1.
        Panel.touch(pager, MotionEvent.ACTION_DOWN, 300, y);
        for (int x = 280; x >= 20; x -= 20) {
            Panel.idle(16);
            Panel.touch(pager, MotionEvent.ACTION_MOVE, x, y);
        }
        Panel.touch(pager, MotionEvent.ACTION_UP, 20, y);
        Panel.idle(500);
        assertEquals(1, pager.getCurrentItem());
        // Each page has its own button: page 1 shows the home button and hides the QR one, and
        // page 2 shows the clean button.
        assertTrue(root().findViewById(R.id.btn_goto_home).isShown());
        assertFalse(root().findViewById(R.id.btn_qr_code).isShown());

        root().findViewById(R.id.tv_notification).performClick();
        Panel.idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(root().findViewById(R.id.btn_msg_clean).isShown());
        assertFalse(root().findViewById(R.id.btn_goto_home).isShown());
    }

    @Test
    public void homeButtonOfTheAppsTabOpensTheMainScreen() throws Exception {
        Panel.start();
        Panel.open();
        root().findViewById(R.id.tv_hot_app).performClick();
        Panel.idle(500);

        root().findViewById(R.id.btn_goto_home).performClick();
        Panel.idle(500);

        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(root().isShown());
    }

    @Test
    public void cleanButtonOfTheNotificationsTabClearsThemWithAnOverlayToast() throws Exception {
        Panel.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.example.chat", "Chat");
        Notices.post(monitor, "com.example.chat", 1, "Ann", System.currentTimeMillis());
        // One stored record before the panel opens, so the list later has something to show.
        assertEquals(1, NotificationCenter.getInstance().getStoredNotifications().size());
        Panel.open();
        root().findViewById(R.id.tv_notification).performClick();
        Panel.idle(500);
        assertTrue(Host.texts(root().findViewById(R.id.lv_notification)).contains("Ann"));

        root().findViewById(R.id.btn_msg_clean).performClick();
        Panel.idle(100);
        String deleted = Host.app().getString(R.string.tip_delete_success);
        // A window holding the delete-success text exists 100 ms after the click and is gone 3.6 s
        // after it.
        assertTrue(Panel.window(deleted) != null);
        Panel.idle(3500);
        assertEquals(null, Panel.window(deleted));

        // Waits until the store is empty before checking the rest. The center's lists, the
        // monitor's active notifications and the list's texts must all be empty.
        Panel.waitFor(() -> NotificationCenter.getInstance().getStoredNotifications().isEmpty());
        assertTrue(NotificationCenter.getInstance().getNotifications().isEmpty());
        assertTrue(NotificationCenter.getInstance().getStoredNotifications().isEmpty());
        assertEquals(0, monitor.getActiveNotifications().length);
        assertTrue(Host.texts(root().findViewById(R.id.lv_notification)).isEmpty());
    }

    @Test
    public void anAppIconOfColourLayersIsDrawnAndItsNotificationsStay() throws Exception {
        Panel.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.example.chat", "Chat");
        // The app's icon is an adaptive icon made of two colour layers, white behind blue.
        shadowOf(Host.app().getPackageManager()).setUnbadgedApplicationIcon("com.example.chat",
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        Notices.post(monitor, "com.example.chat", 1, "Ann", System.currentTimeMillis());
        Panel.open();
        root().findViewById(R.id.tv_notification).performClick();
        Panel.idle(500);

        View list = root().findViewById(R.id.lv_notification);
        // Waits until an app-icon ImageView in the list is shown with a drawable. The label "Chat"
        // must show and the one stored record must still be there.
        Panel.waitFor(() -> Panel.first(list, view -> view instanceof ImageView && view.getId() == R.id.iv_title_bar_not_icon
                && view.isShown() && ((ImageView) view).getDrawable() != null) != null);
        assertTrue(Host.texts(list).contains("Chat"));
        assertEquals(1, NotificationCenter.getInstance().getStoredNotifications().size());
    }

    @Test
    public void outsideTapMenuAndBackCloseThePanelUnlessAPageIsEditing() throws Exception {
        Panel.start();
        Panel.open();
        // A long click on the first grid item starts editing, which shows the item's delete flag.
        Panel.grid(0).getChildAt(0).performLongClick();
        Panel.idle(300);

        // While editing, the first touch outside the panel only ends editing, so the delete flag
        // hides and the panel stays. The second touch closes the panel.
        Panel.touch(root(), MotionEvent.ACTION_DOWN, 160, 460);
        Panel.idle(500);
        assertTrue(root().isShown());
        assertFalse(Panel.grid(0).getChildAt(0).findViewById(R.id.iv_delete_flag).isShown());

        Panel.touch(root(), MotionEvent.ACTION_DOWN, 160, 460);
        Panel.idle(500);
        assertFalse(root().isShown());

        Panel.open();
        // The Menu key closes the panel as Back does.
        root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Panel.idle(500);
        assertFalse(root().isShown());
    }
}
