/*
 * Static helpers for the notification tests. They grant notification access through the secure
 * setting and install fake launcher apps in the shadow package manager. They build
 * StatusBarNotifications, post them to a live listener and open the notifications tab. They also
 * wait until both the main looper and the program's TaskExecutor pool are idle. Every helper that
 * posts, opens or idles ends in settle, so assertions that follow see the results of background
 * work.
 */
package notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.app.NotificationManagerCompat;

import com.evrarel.touchmaster.R;
import com.selsavan.point.NotificationMonitor;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.model.NotificationStoreInfo;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import app.util.TaskExecutor;
import store.NotificationStore;
import testing.Host;

/**
 * The host's part for the notification tests: notification access as a user grants it, other apps
 * installed, status-bar notifications posted to the running listener, and waiting for the
 * program's background work.
 */
public final class Notices {

    /** Grants notification access and creates the listener service on the main thread. */
    public static NotificationMonitor listener() {
        grantAccess();
        // Only create runs on the Robolectric service controller; the listener is not bound.
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        // The listener syncs with the status bar 2 s after its start.
        idleFor(2000);
        return monitor;
    }

    /**
     * Base of the notification tests: notification access is taken back after each test (androidx
     * keeps the last granted list while the setting is unset).
     */
    public abstract static class Case extends Host.Case {
        @After
        public void revokeAccess() {
            Settings.Secure.putString(Host.app().getContentResolver(), "enabled_notification_listeners", "");
            // This androidx query runs right after the reset, so it reads the emptied setting
            // before the next test.
            NotificationManagerCompat.getEnabledListenerPackages(Host.app());
        }
    }

    /** Notification access, as a user grants it in the system settings. */
    public static void grantAccess() {
        Context app = Host.app();
        // The setting holds the listener's flattened component name, which is what marks it as
        // granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
    }

    /** Installs an app with a launcher activity; returns that activity. */
    public static ComponentName install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
        // The launcher activity is always named pkg + ".Main", e.g. com.example.chat.Main, and
        // shares the app's label.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    public static StatusBarNotification sbn(String pkg, int id, String title, long time, PendingIntent intent) {
        Notification n = new Notification.Builder(Host.app()).setContentTitle(title).setContentText("text " + id)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentIntent(intent).build();
        // The package serves as both package and op package; tag null, uid and pid 0, the current
        // user and no override group; time is the post time.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, time);
    }

    /** The notification appears in the status bar and the listener is told. */
    public static StatusBarNotification post(NotificationMonitor monitor, StatusBarNotification sbn) {
        // The shadow's active list is filled before the callback, so anything the listener reads
        // back from the status bar already includes this notification.
        shadowOf(monitor).addActiveNotification(sbn);
        monitor.onNotificationPosted(sbn);
        settle();
        return sbn;
    }

    public static StatusBarNotification post(NotificationMonitor monitor, String pkg, int id, String title, long time) {
        return post(monitor, sbn(pkg, id, title, time, null));
    }

    public static List<NotificationStoreInfo> stored() {
        return NotificationStore.getInstance().queryAll();
    }

    /** Opens the home panel from the float icon's layer and taps the top bar's notifications tab. */
    public static ExpandableListView openPage() {
        DialogLayer.getInstance().show();
        idleFor(1000);
        View root = DialogLayer.getInstance().getView();
        root.findViewById(R.id.tv_notification).performClick();
        idleFor(1000);
        return root.findViewById(R.id.lv_notification);
    }

    /** Lets time pass on the main looper, then settles. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Runs the main looper and the task executor until neither has work left. */
    public static void settle() {
        try {
            // TaskExecutor's private pool is reached by reflection so its task counts can be
            // compared.
            Field field = TaskExecutor.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(TaskExecutor.getInstance());
            // At most 200 rounds; if work keeps arriving, the loop ends and the method returns
            // without failing.
            for (int i = 0; i < 200; i++) {
                // Parks 1 ms at a time until every submitted task has completed.
                while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
                    LockSupport.parkNanos(1000000);
                }
                // Returns only when the looper has nothing due and the pool has no task left;
                // otherwise the looper runs, which may submit more tasks.
                if (shadowOf(Looper.getMainLooper()).isIdle() && pool.getCompletedTaskCount() == pool.getTaskCount()) {
                    return;
                }
                Host.idle();
            }
        } catch (Exception e) {
            // Reflection failures become an AssertionError so the calling test fails.
            throw new AssertionError(e);
        }
    }
}
