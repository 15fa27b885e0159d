/*
 * Checks the notifications page of the panel: grouping and order, collapsing a group, turning an
 * app's reminders off and on, tapping a message, the "Show all" row, the tip shown without
 * listener access, and encrypt mode. Tests post through the Notices monitor, open the page with
 * Notices.openPage(), and read rows by the texts they show. Encrypt mode is a static flag, so
 * plainMode switches it off after every test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.MainActivity;
import com.selsavan.point.NotificationMonitor;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.manager.filter.IFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.utils.FeatureFlags;
import filter.FilterManager;
import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionDialogTest extends Notices.Case {

    /** The list's rows, the first one holding the text. */
    private static View row(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    /**
     * Collects the texts of all overlay windows, where the toasts about reminders appear.
     */
    private static List<String> overlayTexts() {
        List<String> texts = new ArrayList<>();
        for (View window : Host.overlayWindows()) {
            texts.addAll(Host.texts(window));
        }
        return texts;
    }

    private static PendingIntent open(String action) {
        // An activity PendingIntent with request code 0 and no flags; the tests read its action
        // back from the started activities.
        return PendingIntent.getActivity(Host.app(), 0, new Intent(action), 0);
    }

    @After
    public void plainMode() {
        // resetSingletons nulls only fields typed as their own class, so this boolean would carry
        // encrypt mode into the next test.
        FeatureFlags.msgEncrypt = false;
    }

    @Test
    public void pageGroupsByAppNewestFirstAndHeaderTogglesGroup() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.chat", "Chat");
        Notices.install("com.mail", "Mail");
        Notices.post(monitor, "com.chat", 1, "Ann", 1000);
        Notices.post(monitor, "com.mail", 2, "Bob", 2000);
        Notices.post(monitor, "com.chat", 3, "Cid", 3000);

        ExpandableListView list = Notices.openPage();

        // Apps are ordered by their newest message: Chat's newest is at 3000, Mail's at 2000.
        // Within Chat, Cid (3000) comes before Ann (1000), and each group header shows its unread
        // count.
        assertEquals("[Chat, 2 unread, Cid, text 3, Ann, text 1, Mail, 1 unread, Bob, text 2]", Host.texts(list).toString());
        ImageView icon = row(list, "Chat").findViewById(R.id.iv_title_bar_not_icon);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);

        // Clicking the header row collapses the group; clicking it again expands it.
        list.performItemClick(row(list, "Chat"), 0, 0);
        Notices.settle();
        assertEquals("[Chat, 2 unread, Mail, 1 unread, Bob, text 2]", Host.texts(list).toString());
        list.performItemClick(row(list, "Chat"), 0, 0);
        Notices.settle();
        assertTrue(Host.texts(list).contains("Cid"));
    }

    @Test
    public void remindIconSwitchesAppBetweenFilterAndRemind() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.chat", "Chat");
        Notices.post(monitor, "com.chat", 1, "Ann", 1000);
        ExpandableListView list = Notices.openPage();

        // The first click filters the app: its active notification is removed and an overlay toast
        // says reminders are off. The second click sets it back to nomal and the toast says they
        // are on.
        row(list, "Chat").findViewById(R.id.iv_remind).performClick();
        Host.idle();
        assertEquals(IFilter.FilterType.filter, FilterManager.getInstance().getFilterType("com.chat"));
        assertEquals(0, monitor.getActiveNotifications().length);
        assertTrue(overlayTexts().contains("Reminders for Chat are off"));

        row(list, "Chat").findViewById(R.id.iv_remind).performClick();
        Host.idle();
        assertEquals(IFilter.FilterType.nomal, FilterManager.getInstance().getFilterType("com.chat"));
        assertTrue(overlayTexts().contains("Reminders for Chat are on"));
    }

    @Test
    public void messageTapSendsItsIntentOnceAndDismissesIt() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        String self = Host.app().getPackageName();
        Notices.post(monitor, Notices.sbn(self, 1, "Ann", 1000, open("com.chat.OPEN")));
        ExpandableListView list = Notices.openPage();

        row(list, "Ann").findViewById(R.id.layout_not_root).performClick();
        Notices.settle();

        // The intent is sent exactly once: a second poll finds nothing. The panel then closes and
        // both the stored record and the status-bar entry are gone.
        assertEquals("com.chat.OPEN", shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(DialogLayer.getInstance().isShown());
        assertTrue(Notices.stored().isEmpty());
        assertEquals(0, monitor.getActiveNotifications().length);
    }

    @Test
    public void storedMessageTapSendsTheRebuiltIntent() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        String self = Host.app().getPackageName();
        // Filtered before posting, so the post takes the filtered path described below.
        FilterManager.getInstance().setFilterType(self, IFilter.FilterType.filter);
        // A filtered app's notification leaves the status bar at once; after a re-sync only its
        // stored record is left.
        Notices.post(monitor, Notices.sbn(self, 1, "Ann", 1000, open("com.chat.OPEN")));
        Host.app().sendBroadcast(new Intent("update_all_notifications"));
        Notices.settle();
        ExpandableListView list = Notices.openPage();

        row(list, "Ann").findViewById(R.id.layout_not_root).performClick();
        Notices.settle();

        // The app's own hidden intent cannot be read back here, so its launcher activity opens.
        assertEquals(new ComponentName(Host.app(), MainActivity.class), shadowOf(Host.app()).getNextStartedActivity().getComponent());
        assertTrue(Notices.stored().isEmpty());
    }

    @Test
    public void moreRowShowsTheWholeGroup() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.chat", "Chat");
        for (int i = 1; i <= 7; i++) {
            // Seven messages from one app, at times 1000 to 7000.
            Notices.post(monitor, "com.chat", i, "m" + i, 1000 * i);
        }
        ExpandableListView list = Notices.openPage();
        // Before expanding, the group reports 6 children; after the "Show all" tap it reports all
        // 7.
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0));

        // Flat position 0 is the group header, so position 6 is the last of its 6 children, and
        // scrolling there lays that row out.
        list.setSelection(6);
        Notices.settle();
        row(list, "Show all").findViewById(R.id.layout_not_root).performClick();
        Notices.settle();

        assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));
        // m1 is the oldest, so it is in the last row, which must be scrolled into view before its
        // text shows.
        list.setSelection(list.getCount() - 1);
        Notices.settle();
        assertTrue(Host.texts(list).contains("m1"));
        assertFalse(Host.texts(list).contains("Show all"));
    }

    @Test
    public void withoutAccessPageShowsTipAndOpensSettings() throws Exception {
        Host.start();
        revokeAccess();
        ExpandableListView list = Notices.openPage();
        View root = DialogLayer.getInstance().getView();

        // Without access the list stays hidden. The confirm button opens the listener settings and
        // closes the panel.
        assertFalse(list.isShown());
        assertTrue(Host.texts(root.findViewById(R.id.ll_tip_open_permission)).contains("Please grant the permission \"Notification access\"."));
        root.findViewById(R.id.btn_confirm).performClick();
        Notices.settle();

        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertFalse(DialogLayer.getInstance().isShown());
    }

    @Test
    public void encryptModeHidesMessagesAndIgnoresTaps() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        String self = Host.app().getPackageName();
        Notices.post(monitor, Notices.sbn(self, 1, "Ann", 1000, open("com.chat.OPEN")));
        ExpandableListView list = Notices.openPage();
        // messagePage is private in HomeDialog, so it is read by reflection to call
        // toggleMsgEncrypt on the page directly.
        Field page = HomeDialog.class.getDeclaredField("messagePage");
        page.setAccessible(true);

        ((NotificationPermissionDialog) page.get(DialogLayer.getInstance().getDialogView())).toggleMsgEncrypt();
        Notices.settle();

        assertFalse(Host.texts(list).contains("Ann"));
        // In encrypt mode the message text is not shown; the row is found by the text shown in its
        // place. Tapping it starts no activity and leaves the panel open.
        row(list, "您有加密新消息").findViewById(R.id.layout_not_root).performClick();
        Notices.settle();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(DialogLayer.getInstance().isShown());
    }
}
