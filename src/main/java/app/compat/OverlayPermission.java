/*
 * Decides by API level whether the app may draw overlay windows. From API 23 it uses the platform
 * check, and below API 19 the answer is always yes. In between it calls the hidden
 * AppOpsManager.checkOp by reflection with the op code above.
 */
package app.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * "Draw over other apps" check that also works below API 23, where some ROMs gate overlay
 * windows through the hidden app op OP_SYSTEM_ALERT_WINDOW.
 */
public class OverlayPermission {
    // AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden before API 23
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean canDrawWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // AppOpsManager first appears in API 19, so below it there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Looked up by reflection because this int-op overload is not in the public SDK. A
            // failed lookup or a failed invoke both land in the catch.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Without the hidden op the window is not gated.
            return true;
        }
    }
}
