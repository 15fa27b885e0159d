/*
 * Opens the app picker by long-pressing the first cell on the functions page and checks where its
 * window sits under the raised panel. It also checks that edit mode starts with the picker, and
 * that the close button, the back key and a screen-off broadcast each close the picker and end
 * editing. The picker's window is found by its row labelled Paint.
 */
package app.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.evrarel.touchmaster.R;
import com.selsavan.point.layer.DialogLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.ScreenUtils;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
// A phone's proportions, so that the picker under the raised panel has room for its rows.
@Config(qualifiers = "w360dp-h640dp")
public class AppSelectDialogTest extends Host.Case {

    /** Opens the panel, enters edit mode on the functions page and returns the picker's window. */
    private static View openPicker() throws Exception {
        Panel.start();
        Panel.open();
        // The long press starts edit mode, which opens the picker.
        Panel.grid(0).getChildAt(0).performLongClick();
        Panel.waitFor(() -> Panel.window("Paint") != null);
        // Gives the layout time to settle before positions are read.
        Panel.idle(300);
        return Panel.window("Paint");
    }

    private static boolean editing() throws Exception {
        return Panel.grid(0).getChildAt(0).findViewById(R.id.iv_delete_flag).isShown();
    }

    @Test
    public void pickerOpensUnderTheRaisedPanelAndItsButtonClosesIt() throws Exception {
        View picker = openPicker();
        View panel = DialogLayer.getInstance().getView();
        View box = panel.findViewById(R.id.dialog_container);
        int top = DialogLayer.getInstance().getDialogView().getTopOffset();

        // The dialog container is shifted by the status bar height minus the top of the layout
        // rect, within half a pixel. A 24-pixel status bar with a top of 0 gives a shift of 24.
        assertEquals(ScreenUtils.getStatusBarHeight() - ScreenUtils.getLayoutRect().top, box.getTranslationY(), 0.5f);
        // While the panel is raised, its window is cut to the dialog's top offset, and the picker
        // window starts at that same y, just below it.
        assertEquals(top, ((WindowManager.LayoutParams) panel.getLayoutParams()).height);
        assertEquals(top, ((WindowManager.LayoutParams) picker.getLayoutParams()).y);
        assertTrue(editing());

        // The close button is found from the root view of a picker row, so it belongs to the
        // picker window.
        Panel.find(picker, "Paint").getRootView().findViewById(R.id.btn_close_root).performClick();
        Panel.idle(500);

        assertFalse(picker.isShown());
        assertFalse(editing());
        // Closing resets the container's shift to zero and the panel window to the full screen
        // height.
        assertEquals(0f, box.getTranslationY(), 0f);
        assertEquals(ScreenUtils.getScreenSize().y, ((WindowManager.LayoutParams) panel.getLayoutParams()).height);
        assertTrue(panel.isShown());
    }

    @Test
    public void backAndScreenOffClosePickerAndEditing() throws Exception {
        View picker = openPicker();
        // Both down and up are sent, as a full key press.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Panel.idle(500);
        assertNull(Panel.window("Paint"));
        assertFalse(editing());

        // Edit mode is entered again so the screen-off case starts from an open picker.
        Panel.grid(0).getChildAt(0).performLongClick();
        Panel.waitFor(() -> Panel.window("Paint") != null);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Panel.idle(500);
        assertNull(Panel.window("Paint"));
        assertFalse(editing());
    }
}
