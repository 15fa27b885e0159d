/*
 * Reports free memory and kills background processes through ActivityManager, both bound to the
 * application context by a lazily created singleton. cleanMemory first gathers a set of packages
 * with no duplicates, from the running processes and from the installed non-system apps. It then
 * drops this app's own package and asks the system to kill each remaining one. Kills that throw,
 * for example without the KILL_BACKGROUND_PROCESSES permission, are logged and skipped.
 */
package memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.selsavan.point.MyApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.Logger;

/**
 * Memory boost: reads the free memory and ends the background processes of other apps.
 */
public class MemoryManager {
    private static MemoryManager instance;

    private Context context;
    private ActivityManager activityManager;

    public static MemoryManager getInstance() {
        if (instance == null) {
            instance = new MemoryManager();
        }
        return instance;
    }

    private MemoryManager() {
        context = MyApplication.getInstance();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Free memory in MB, as the system reports it.
     */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // Bytes become MB by integer division, which truncates: 1610612735 bytes gives 1535, not
        // 1536.
        return info.availMem / 1024 / 1024;
    }

    /**
     * Ends the background processes of every running package and of the installed user apps,
     * leaving this app and system apps alone. Foreground apps are not touched by the system call.
     */
    public void cleanMemory() {
        Set<String> packages = new HashSet<>();
        // May be null, and on newer platform versions it lists only the caller's own processes;
        // the installed-app pass below still covers other user apps.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        packages.add(pkg);
                    }
                }
            }
        }

        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(app.packageName);
            }
        }

        // Removed after both passes, so this app is never targeted, whichever pass added it.
        packages.remove(context.getPackageName());
        for (String pkg : packages) {
            try {
                activityManager.killBackgroundProcesses(pkg);
            } catch (Exception e) {
                // Only the package name is logged, and the loop goes on with the next package.
                Logger.logInfo("清理失败：" + pkg);
            }
        }
    }
}
