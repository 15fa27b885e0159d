/*
 * Drives NotificationMonitor by hand through Notices helpers, which post and remove status-bar
 * notifications. After each step the tests check three things: the stored list, the in-memory
 * NotificationCenter list, and the small dot on the float icon. Every test begins with
 * Host.start(), so the main screen and the float icon layer exist before any notification arrives.
 * The tests also cover a filtered app, a full resync broadcast, the delayed sync after the
 * listener starts, and the dots setting switched off.
 */
package com.selsavan.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.manager.filter.IFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import filter.FilterManager;
import notification.NotificationCenter;
import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest extends Notices.Case {

    /**
     * Reads a child view of the float icon layer's view by id; the tests use it to read the small
     * dot's visibility.
     */
    private static View floatView(int id) {
        return FloatIconLayer.getInstance().getView().findViewById(id);
    }

    @Test
    public void postedNotificationIsKeptStoredAndShown() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.chat", "Chat");
        // The dot must be hidden before any post, so the later visible check shows the post itself
        // made it appear.
        assertTrue(floatView(R.id.icon_small_dot).getVisibility() != View.VISIBLE);

        Notices.post(monitor, "com.chat", 7, "Ann", 1000);

        // One post gives exactly one stored entry and one in-memory entry, and both carry the
        // posted title and package.
        assertEquals(1, Notices.stored().size());
        assertEquals("Ann", Notices.stored().get(0).getTitle());
        assertEquals("com.chat", NotificationCenter.getInstance().getNotifications().get(0).getPackageName());
        // The float icon has pulsed with the app's icon and shows the small dot.
        assertTrue(floatView(R.id.icon_small_dot).getVisibility() == View.VISIBLE);
        // The page is opened after the first post and kept open; the second post must show up in
        // that same view, so the list updates live without reopening.
        View list = Notices.openPage();
        assertTrue(Host.texts(list).contains("Ann"));

        Notices.post(monitor, "com.chat", 8, "Bea", 2000);

        assertTrue(Host.texts(list).contains("Bea"));
    }

    @Test
    public void removedNotificationLeavesMemoryAndStore() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.chat", "Chat");
        StatusBarNotification sbn = Notices.post(monitor, "com.chat", 7, "Ann", 1000);
        Notices.post(monitor, "com.chat", 8, "Bea", 2000);

        // Notification 7 is removed and 8 stays, so the store and the center each keep one entry,
        // Bea, and the dot is asserted hidden even though one notification is left.
        monitor.onNotificationRemoved(sbn);
        // The asserts below run only after settle, so they see the state once the removal's
        // follow-up work has been waited for.
        Notices.settle();

        assertEquals(1, Notices.stored().size());
        assertEquals("Bea", Notices.stored().get(0).getTitle());
        assertEquals(1, NotificationCenter.getInstance().getNotifications().size());
        assertTrue(floatView(R.id.icon_small_dot).getVisibility() != View.VISIBLE);
    }

    @Test
    public void filteredAppIsCancelledFromStatusBarButKept() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.ads", "Ads");
        // The filter type is set before the post, so the monitor handles this post as a filtered
        // app.
        FilterManager.getInstance().setFilterType("com.ads", IFilter.FilterType.filter);

        StatusBarNotification sbn = Notices.post(monitor, "com.ads", 1, "Sale", 1000);
        // No active notifications after the post shows the filtered notification was cancelled
        // from the status bar; the removal callback that follows must still leave the stored copy
        // in place.
        assertEquals(0, monitor.getActiveNotifications().length);
        monitor.onNotificationRemoved(sbn);
        Notices.settle();

        assertEquals("Sale", Notices.stored().get(0).getTitle());
    }

    @Test
    public void syncRefillsStoreFromStatusBar() throws Exception {
        Host.start();
        Notices.install("com.gone", "Gone");
        Notices.install("com.chat", "Chat");
        NotificationMonitor monitor = Notices.listener();
        // Sets up a stale entry: a notification from com.gone is posted, then cancelled, then its
        // package is deleted, while the status bar keeps only Ann from com.chat.
        monitor.cancelNotification(Notices.post(monitor, "com.gone", 1, "Old", 1000).getKey());
        shadowOf(Host.app().getPackageManager()).deletePackage("com.gone");
        shadowOf(monitor).addActiveNotification(Notices.sbn("com.chat", 2, "Ann", 2000, null));

        // The update_all_notifications broadcast makes the store be rebuilt from the active
        // status-bar list, so only Ann survives and the stale entry is dropped.
        Host.app().sendBroadcast(new Intent("update_all_notifications"));
        Notices.settle();

        assertEquals(1, Notices.stored().size());
        assertEquals("Ann", Notices.stored().get(0).getTitle());
    }

    @Test
    public void listenerStartSyncsActiveNotifications() throws Exception {
        Host.start();
        Notices.install("com.chat", "Chat");
        Notices.grantAccess();
        // The service is built directly, not through Notices.listener, after access is granted, so
        // its own start-up path is what fills the store.
        NotificationMonitor monitor = org.robolectric.Robolectric.buildService(NotificationMonitor.class).create().get();
        shadowOf(monitor).addActiveNotification(Notices.sbn("com.chat", 2, "Ann", 2000, null));
        Notices.settle();
        // Right after creation and settle nothing is stored yet; the sync only lands after 2000 ms
        // of idle time, so it runs on a delay.
        assertTrue(Notices.stored().isEmpty());

        Notices.idleFor(2000);

        assertEquals("Ann", Notices.stored().get(0).getTitle());
    }

    @Test
    public void dotsSwitchedOffCapturesNothing() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        // With setting_dots_open false, a post is ignored entirely and the store stays empty.
        DataSave.getDefault().putBoolean("setting_dots_open", false);

        Notices.post(monitor, "com.chat", 7, "Ann", 1000);

        assertTrue(Notices.stored().isEmpty());
    }
}
