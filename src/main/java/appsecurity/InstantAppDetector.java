/*
 * Decides once per application context whether the app runs as an instant app and keeps the answer
 * in static fields shared by every caller. The synchronized method does the check and the cache
 * update as one step. From Android O it asks PackageManager; before that, a loadable runtime class
 * counts as the sign.
 */
package appsecurity;

import android.content.Context;

import android.os.Build;

public class InstantAppDetector {
    private static Context appContext = null;
    private static Boolean cachedResult = null;

    // The result is cached for as long as the application context stays the same.
    public static synchronized boolean isInstantApp(Context context) {
        Context appContext = context.getApplicationContext();
        // Recomputes when nothing is cached or a different application context arrives; the match
        // uses reference comparison, not equals.
        if (InstantAppDetector.appContext == null || cachedResult == null || InstantAppDetector.appContext != appContext) {
            InstantAppDetector.cachedResult = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cachedResult = context.getApplicationContext().getPackageManager().isInstantApp();
            } else {
                try {
                    // Only whether loading succeeds matters; a ClassNotFoundException means false.
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedResult = Boolean.TRUE;
                } catch (ClassNotFoundException err) {
                    cachedResult = Boolean.FALSE;
                }
            }
            InstantAppDetector.appContext = appContext;
        }
        return cachedResult;
    }
}
