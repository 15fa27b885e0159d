/*
 * Checks whether the notification listener service is live in this app's own process and, if it is
 * not, makes the system rebind it by toggling the component's enabled state.
 * ensureCollectorRunning is the entry point: it calls isCollectorRunning, which scans
 * ActivityManager's running-service list for the listener component, and only on a false result
 * calls reviveCollector. Both steps catch and print any exception instead of throwing, so a failed
 * check leads to a revive attempt and a failed revive passes silently. The revive uses the
 * application singleton's context, not the caller's.
 */
package notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selsavan.point.MyApplication;
import com.selsavan.point.NotificationMonitor;

import java.util.List;

import app.util.Logger;
import app.util.VersionUtils;

public class CollectorServiceHelper {
	
	/**
	 * Returns true only if the listener service is running in this process's pid. A copy under
	 * another pid, or any exception, gives false, and false makes ensureCollectorRunning revive
	 * the listener.
	 */
	public static boolean isCollectorRunning(Context ctx) {
        boolean running = false;
        try {
            ComponentName collectorComponent = new ComponentName(ctx, NotificationMonitor.class);
            Logger.logInfo("ensureCollectorRunning collectorComponent: " + collectorComponent);
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service, so a count limit cannot hide the
            // listener from the scan.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null) {
                Logger.logInfo("ensureCollectorRunning() runningServices is not NULL");
                for (ActivityManager.RunningServiceInfo service : runningServices) {
                    // ComponentName equality compares both package and class, so a same-named
                    // class in another app never matches.
                    if (service.service.equals(collectorComponent)) {
                        // A clientLabel of 0 means no label resource; resolving 0 would throw,
                        // land in the catch and make the check return false.
                        Logger.logInfo("ensureCollectorRunning service - pid: " + service.pid + ", currentPID: " +
                                android.os.Process.myPid() + ", clientPackage: " + service.clientPackage + ", clientCount: "
                                + service.clientCount + ", clientLabel: " +
                                ((service.clientLabel == 0) ? "0" : "(" + ctx.getResources().getString(service.clientLabel) + ")"));
                        // A match under another pid does not stop the loop; if no match has this
                        // pid, the loop ends and the method returns false.
                        if (service.pid == android.os.Process.myPid()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when nothing matched this pid or an exception was caught, so this is always
        // false.
        return running;
    }
	
	public static void ensureCollectorRunning(Context ctx) {
        boolean collectorRunning = isCollectorRunning(ctx);
        if (collectorRunning) {
            Logger.logInfo("ensureCollectorRunning: collector is running");
            return;
        }
        Logger.logInfo("ensureCollectorRunning: collector not running, reviving...");
        reviveCollector();
    }
	
	private static void reviveCollector() {
		// NotificationListenerService arrived in API 18, so there is nothing to rebind on older
		// systems.
		if(VersionUtils.isBelowApi18()) return;
		Context ctx = MyApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        try {
            // Disable and re-enable the listener component so the system binds it again
            int st = pm.getComponentEnabledSetting(
                    new ComponentName(ctx, NotificationMonitor.class));
            Logger.logInfo("restart NotificationMonitor" + st);
            // DONT_KILL_APP keeps this process alive through both state changes, so the calling
            // code keeps running while the component flips.
            pm.setComponentEnabledSetting(
                    new ComponentName(ctx, NotificationMonitor.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            // Disable must come first: the final call leaves the component enabled, while the
            // reverse order would leave it disabled.
            pm.setComponentEnabledSetting(
                    new ComponentName(ctx, NotificationMonitor.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            Logger.logInfo("restart NotificationMonitor" + st);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
