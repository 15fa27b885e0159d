/*
 * Tests the first panel page of quick functions and FuncManager.performFunc. It checks that a
 * tapped function runs only after the panel has closed and that each function reaches its
 * activity, overlay window or accessibility global action. It also covers edit mode (delete flags,
 * removal, the picker, drag sorting, the add slot that ends editing), how the stored list is shown
 * at start, and the cap of nine. Function ids are stored as decimal strings under
 * key_quick_func_list, and the tests tie some to labels: 61445 is Boost, 61451 Paint, 61441 Home.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.touchmaster.R;
import com.paint.PaintMainActivity;
import com.selsavan.point.NotificationMonkey;
import com.selsavan.point.activity.ScreenshotActivity;
import com.selsavan.point.activity.ThemeListActivity;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

import app.media.FuncManager;
import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
// A phone's proportions, so that the picker under the raised panel has room for its rows.
@Config(qualifiers = "w360dp-h640dp")
public class QuickFuncDialogTest extends Host.Case {

    /**
     * The list saved when the app starts with nothing stored, in grid order.
     */
    private static final List<String> DEFAULTS = Arrays.asList("61444", "61447", "61445", "61448", "61449", "61452", "61450", "61453");

    @Test
    public void tappedFunctionRunsOnceThePanelHasClosed() throws Exception {
        Panel.start();
        Panel.open();

        Panel.cell(Panel.grid(0), "Themes").performClick();
        // 400 ms in, the panel is hidden and nothing has started yet.
        Panel.idle(400);
        assertFalse(DialogLayer.getInstance().getView().isShown());
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        // 200 ms more, 600 in all, and the theme list has started, so the function runs between
        // those two marks.
        Panel.idle(200);

        assertEquals(ThemeListActivity.class.getName(), Panel.started());
    }

    @Test
    public void everyFunctionReachesItsFeature() throws Exception {
        // Listing NotificationMonkey as an enabled accessibility service and creating it lets the
        // back and recents functions reach a live service, whose shadow records each global
        // action.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Host.app().getPackageName() + "/" + NotificationMonkey.class.getName());
        NotificationMonkey monkey = Robolectric.buildService(NotificationMonkey.class).create().get();
        // The shadow app answers permission checks for these as granted.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera registered as camera 0.
        ShadowCamera.addCameraInfo(0, front);
        // Installed so the calculator, camera, dialer and messaging functions have a package to
        // launch; their expected classes are the package name plus ".Main".
        for (String pkg : new String[]{"com.android.calculator2", "com.android.camera2", "com.android.dialer", "com.android.messaging"}) {
            Notices.install(pkg, pkg);
        }
        Panel.start();
        Object[][] activities = {
                {FuncManager.FUNC_HOME, "home"},
                {FuncManager.FUNC_SCREENSHOT, ScreenshotActivity.class.getName()},
                {FuncManager.FUNC_PAINT, PaintMainActivity.class.getName()},
                {FuncManager.FUNC_QR_SCAN, CaptureActivity.class.getName()},
                {FuncManager.FUNC_THEMES, ThemeListActivity.class.getName()},
                {FuncManager.FUNC_CALCULATOR, "com.android.calculator2.Main"},
                {FuncManager.FUNC_CAMERA, "com.android.camera2.Main"},
                {FuncManager.FUNC_DIALER, "com.android.dialer.Main"},
                {FuncManager.FUNC_MESSAGING, "com.android.messaging.Main"},
        };
        // started() consumes each intent, so every round sees only the start its own function
        // made, 900 ms after performFunc.
        for (Object[] function : activities) {
            FuncManager.getInstance().performFunc((Integer) function[0]);
            Panel.idle(900);
            assertEquals(function[1], Panel.started());
        }
        for (int id : new int[]{FuncManager.FUNC_MEMORY_CLEAN, FuncManager.FUNC_RECORDER, FuncManager.FUNC_NOTE, FuncManager.FUNC_MIRROR}) {
            // These functions must each add exactly one overlay window; the message names the
            // failing id.
            int windows = Host.overlayWindows().size();
            FuncManager.getInstance().performFunc(id);
            Panel.idle(900);
            assertEquals("function " + id, windows + 1, Host.overlayWindows().size());
        }
        // Both actions run before a single idle, and the shadow keeps them in call order.
        FuncManager.getInstance().performFunc(FuncManager.FUNC_BACK);
        FuncManager.getInstance().performFunc(FuncManager.FUNC_RECENTS);
        Panel.idle(900);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(monkey).getGlobalActionsPerformed());
    }

    @Test
    public void longPressEditsTapsRemoveAndThePickerAdds() throws Exception {
        Panel.start();
        Panel.open();
        RecyclerView grid = Panel.grid(0);
        assertEquals(DEFAULTS, DataSave.getDefault().getStringList("key_quick_func_list"));

        // A long press puts every cell in edit mode, with its delete flag shown, and opens the
        // picker, found by Paint, a function not among the defaults.
        Panel.cell(grid, "Screenshot").performLongClick();
        Panel.waitFor(() -> Panel.window("Paint") != null);
        assertTrue(Panel.cell(grid, "Screenshot").findViewById(R.id.iv_delete_flag).isShown());
        View picker = Panel.window("Paint");
        assertNotNull(picker);

        // In edit mode a tap removes the cell at once from the grid and the saved list, and its
        // function appears in the picker.
        Panel.cell(grid, "Boost").performClick();
        Panel.idle(500);
        assertNull(Panel.cell(grid, "Boost"));
        assertFalse(DataSave.getDefault().getStringList("key_quick_func_list").contains("61445"));
        assertNotNull(Panel.find(picker, "Boost"));

        // Picking Paint adds its cell, takes it out of the picker, and appends 61451 at the end of
        // the saved list.
        Panel.pick(picker, "Paint");
        assertNotNull(Panel.cell(grid, "Paint"));
        assertNull(Panel.find(picker, "Paint"));
        List<String> saved = DataSave.getDefault().getStringList("key_quick_func_list");
        assertEquals("61451", saved.get(saved.size() - 1));

        // The add slot, last in the grid, ends editing and closes the picker.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Panel.idle(500);
        // The picker is gone: Boost, still outside the grid, would otherwise be found in it.
        assertNull(Panel.window("Boost"));
        assertFalse(Panel.cell(grid, "Screenshot").findViewById(R.id.iv_delete_flag).isShown());
    }

    @Test
    public void dragSortsTheGridAndTheOrderIsSaved() throws Exception {
        Panel.start();
        Panel.open();
        RecyclerView grid = Panel.grid(0);
        // Drag sorting works only in edit mode.
        Panel.cell(grid, "Screenshot").performLongClick();
        Panel.idle(500);

        View from = Panel.cell(grid, "Screenshot");
        View to = Panel.cell(grid, "Boost");
        // The centre of Screenshot in grid coordinates, with dx the horizontal distance to Boost's
        // cell; the touches go to the grid, not the cell.
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft();
        Panel.touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Eleven moves of dx/10, 100 ms apart, end past the target at 1.1 dx: with dx 120 the last
        // is at x + 132. The idles let the drag's frames run between moves.
        for (int i = 1; i <= 11; i++) {
            Panel.idle(100);
            Panel.touch(grid, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y);
        }
        Panel.idle(100);
        Panel.touch(grid, MotionEvent.ACTION_UP, x + dx * 1.1f, y);
        Panel.idle(500);
        // After the drop the dragged cell is back at full opacity.
        assertEquals(1f, Panel.cell(grid, "Screenshot").getAlpha(), 0f);
        // Tapping the add slot ends editing before the order is read.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Panel.idle(500);

        // The first three go from 61444, 61447, 61445 to 61447, 61445, 61444. The dragged one
        // lands in Boost's place, and the two it passed move one place to the left.
        assertEquals(Arrays.asList("61447", "61445", "61444"), DataSave.getDefault().getStringList("key_quick_func_list").subList(0, 3));
    }

    @Test
    public void storedListIsWhatTheGridShowsAtStart() throws Exception {
        DataSave.getDefault().putStringList("key_quick_func_list", Arrays.asList("61451", "61441"));
        Panel.start();
        Panel.open();
        RecyclerView grid = Panel.grid(0);

        // Three items for two stored ids, in stored order, not in the default order.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Paint", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_quick_app)).getText().toString());
        assertEquals("Home", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_quick_app)).getText().toString());
    }

    @Test
    public void tenStoredFunctionsShowTheFirstNine() throws Exception {
        DataSave.getDefault().putStringList("key_quick_func_list",
                Arrays.asList("61441", "61442", "61443", "61444", "61445", "61446", "61447", "61448", "61449", "61450"));
        Panel.start();
        Panel.open();
        RecyclerView grid = Panel.grid(0);

        // Ten are stored, but only nine items are shown; the tenth id is dropped.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertNotNull(Panel.cell(grid, "Note"));
    }

    @Test
    public void nineFunctionsAreTheCap() throws Exception {
        List<String> nine = Arrays.asList("61441", "61442", "61443", "61444", "61445", "61446", "61447", "61448", "61449");
        DataSave.getDefault().putStringList("key_quick_func_list", nine);
        Panel.start();
        Panel.open();
        RecyclerView grid = Panel.grid(0);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertNotNull(Panel.cell(grid, "Note"));

        // With the grid at nine, picking one more is refused. The tip window shows, Paint stays in
        // the picker and out of the grid, and the saved list is left as stored.
        Panel.cell(grid, "Home").performLongClick();
        Panel.waitFor(() -> Panel.window("Paint") != null);
        View picker = Panel.window("Paint");
        Panel.pick(picker, "Paint");

        assertNotNull(Panel.window(Host.app().getString(R.string.tip_max_select_app_num)));
        assertNotNull(Panel.find(picker, "Paint"));
        assertNull(Panel.cell(grid, "Paint"));
        assertEquals(nine, DataSave.getDefault().getStringList("key_quick_func_list"));
    }
}
