/*
 * Ends the app: asks ActivityManager to kill its background processes, then exits the current JVM
 * with status 0 and never returns.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import com.selsavan.point.MyApplication;

public class ProcessUtils {
    
    public static void killApp() {
        ActivityManager activityManager = (ActivityManager) MyApplication.getInstance().
                getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(MyApplication.getInstance().getPackageName());
        System.exit(0);
    }


}
