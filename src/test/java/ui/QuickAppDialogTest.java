/*
 * Tests the panel's app page, its second page: tapping an app launches it and closes the panel, a
 * first open saves the default list, and edit mode moves apps between the grid and a picker,
 * capped at nine. Apps are installed with Notices.install before the panel opens, and the choice
 * persists under key_quick_app_list.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
// A phone's proportions, so that the picker under the raised panel has room for its rows.
@Config(qualifiers = "w360dp-h640dp")
public class QuickAppDialogTest extends Host.Case {

    /**
     * tv_hot_app switches the panel to its app page; after the page change animates, grid(1) waits
     * for that page's items.
     */
    private static RecyclerView openApps() throws Exception {
        Panel.start();
        Panel.open();
        DialogLayer.getInstance().getView().findViewById(R.id.tv_hot_app).performClick();
        Panel.idle(500);
        return Panel.grid(1);
    }

    @Test
    public void tappedAppIsLaunchedAndThePanelCloses() throws Exception {
        Notices.install("com.whatsapp", "WhatsApp");
        RecyclerView grid = openApps();

        Panel.cell(grid, "WhatsApp").performClick();
        Panel.idle(500);

        // started() consumes the launch intent. The panel's view is hidden once the click's 500 ms
        // have run.
        assertEquals("com.whatsapp.Main", Panel.started());
        assertFalse(DialogLayer.getInstance().getView().isShown());
    }

    @Test
    public void firstRunTakesTheFirstEightInstalledDefaults() throws Exception {
        // All nine are installed; the list saved on first open must hold exactly eight of them in
        // this order, with com.google.android.gm not among them.
        String[] defaults = {"com.google.android.gm", "com.tencent.mm", "com.facebook.katana", "com.whatsapp", "com.twitter.android",
                "jp.naver.line.android", "com.android.vending", "com.android.settings", "com.google.android.apps.plus"};
        for (String pkg : defaults) {
            Notices.install(pkg, pkg);
        }
        openApps();

        assertEquals(Arrays.asList("com.tencent.mm", "com.facebook.katana", "com.whatsapp", "com.twitter.android",
                "jp.naver.line.android", "com.android.vending", "com.android.settings", "com.google.android.apps.plus"),
                DataSave.getDefault().getStringList("key_quick_app_list"));
    }

    @Test
    public void editingRemovesAndAddsAppsThroughThePickerUpToNine() throws Exception {
        Notices.install("com.whatsapp", "WhatsApp");
        Notices.install("com.example.chat", "Chat");
        // A full list of eight is stored before the app starts. Installing a1 to a8 after it is
        // fine, since nothing reads the list until openApps.
        DataSave.getDefault().putStringList("key_quick_app_list",
                Arrays.asList("com.whatsapp", "a1", "a2", "a3", "a4", "a5", "a6", "a7"));
        for (int i = 1; i <= 8; i++) {
            Notices.install("a" + i, "App " + i);
        }
        RecyclerView grid = openApps();

        // A long press opens edit mode and the picker, found by Chat, which is installed but not
        // on the list; WhatsApp, still in the grid, is not offered there.
        Panel.cell(grid, "WhatsApp").performLongClick();
        Panel.waitFor(() -> Panel.window("Chat") != null);
        View picker = Panel.window("Chat");
        assertNotNull(picker);
        assertNull(Panel.find(picker, "WhatsApp"));

        // In edit mode a tap removes the cell, and the app moves to the picker.
        Panel.cell(grid, "WhatsApp").performClick();
        Panel.idle(500);
        assertNull(Panel.cell(grid, "WhatsApp"));
        assertNotNull(Panel.find(picker, "WhatsApp"));

        // Seven remain, so Chat and App 8 bring the list to nine, and WhatsApp as a tenth is
        // refused. The tip window shows, WhatsApp stays in the picker, and the saved list keeps
        // removals out and additions appended in pick order.
        Panel.pick(picker, "Chat");
        Panel.pick(picker, "App 8");
        Panel.pick(picker, "WhatsApp");
        assertNotNull(Panel.window(Host.app().getString(R.string.tip_max_select_app_num)));
        assertNotNull(Panel.find(picker, "WhatsApp"));
        List<String> saved = DataSave.getDefault().getStringList("key_quick_app_list");
        assertEquals(Arrays.asList("a1", "a2", "a3", "a4", "a5", "a6", "a7", "com.example.chat", "a8"), saved);
    }
}
