/*
 * Checks, through the notification listener, which posted notifications get stored, how a quick
 * repost of one notification is delayed, and that a boot broadcast empties the store. Each test
 * starts the program with Host.start(), gets the monitor from Notices, posts through it, and then
 * compares Notices.stored() with the notification center's own list.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.selsavan.point.NotificationMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest extends Notices.Case {

    /**
     * Builds a posted notification whose key is the package and id, with tag null, uid and pid 0,
     * and post time 1000 + id (id 2 gives 1002). A small icon is set on every builder before
     * build(), because the builders in the tests set only a title or text.
     */
    private static StatusBarNotification sbn(String pkg, int id, Notification.Builder builder) {
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, builder.build(), Process.myUserHandle(), null, 1000 + id);
    }

    @Test
    public void onlyValidNotificationsAreKept() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notification.Builder ongoing = new Notification.Builder(Host.app()).setContentTitle("Playing").setOngoing(true);
        Notification.Builder progress = new Notification.Builder(Host.app()).setContentTitle("Download").setProgress(100, 5, false);
        Notification.Builder system = new Notification.Builder(Host.app()).setContentTitle("USB");
        Notification.Builder text = new Notification.Builder(Host.app()).setContentText("only text");

        Notices.post(monitor, sbn("com.music", 1, ongoing));
        Notices.post(monitor, sbn("com.store", 2, progress));
        Notices.post(monitor, sbn("android", 4, system));
        Notices.post(monitor, sbn("com.chat", 5, text));

        assertEquals(1, Notices.stored().size());
        assertEquals("only text", Notices.stored().get(0).getText());
        assertEquals(1, NotificationCenter.getInstance().getNotifications().size());
    }

    @Test
    public void repostWithinHalfASecondIsHandledTwoSecondsLater() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.install("com.chat", "Chat");
        Notices.post(monitor, "com.chat", 1, "v1", 1000);

        // v2 comes 300 ms after v1 (1300 against 1000), so the stored title stays v1 until two
        // seconds of clock have passed.
        Notices.post(monitor, "com.chat", 1, "v2", 1300);
        assertEquals("v1", Notices.stored().get(0).getTitle());
        Notices.idleFor(2000);
        assertEquals("v2", Notices.stored().get(0).getTitle());
        assertEquals(1, NotificationCenter.getInstance().getNotifications().size());

        // v3 is 600 ms after v2, more than half a second, so it replaces the row at once and no
        // second row appears.
        Notices.post(monitor, "com.chat", 1, "v3", 1900);
        assertEquals("v3", Notices.stored().get(0).getTitle());
        assertEquals(1, Notices.stored().size());
    }

    @Test
    public void bootClearsStoredNotifications() throws Exception {
        Host.start();
        NotificationMonitor monitor = Notices.listener();
        Notices.post(monitor, "com.chat", 1, "Ann", 1000);

        // Delivered through the Application, so the manifest's receiver for the boot action runs,
        // and settle() finishes the work it queues.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Notices.settle();

        assertTrue(Notices.stored().isEmpty());
    }
}
