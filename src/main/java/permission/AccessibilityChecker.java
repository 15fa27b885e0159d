/*
 * Answers whether the app's accessibility service and notification listener are on, and opens the
 * matching settings screens, through the permission library's PermissionHelper and Permission
 * types. The API 18 split follows the platform: NotificationListenerService exists only from API
 * 18, so below it both the check and the settings screen go to the accessibility service instead.
 * A Permission object is built fresh for each settings call, and nothing is cached between calls.
 */
package permission;

import android.content.ComponentName;
import android.content.Context;

import com.evrarel.permission.Permission;
import com.selsavan.point.MyApplication;
import com.selsavan.point.NotificationMonkey;

import app.util.VersionUtils;

/**
 * Checks and settings screens for the two system services the app uses. The no-argument
 * isEnabled() is about the accessibility service NotificationMonkey (global actions such as back
 * and recents); isEnabled(Context) is about notification access, which falls back to that
 * accessibility service below API 18.
 */
public class AccessibilityChecker {

    /**
     * The accessibility service NotificationMonkey is switched on.
     */
    public static boolean isEnabled() {
        // Uses the application context, so callers need no context of their own.
        return isAccessibilityEnabled(MyApplication.getInstance());
    }

    /**
     * Notification access: the notification listener from API 18, the accessibility service below.
     */
    public static boolean isEnabled(Context context) {
        if (VersionUtils.isBelowApi18()) {
            return isAccessibilityEnabled(context);
        }
        return isServiceEnabled(context);
    }

    /**
     * The notification listener of this app is enabled.
     */
    public static boolean isServiceEnabled(Context context) {
        return com.evrarel.permission.PermissionHelper.hasNotificationAccess(context);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return com.evrarel.permission.PermissionHelper.isAccessibilityServiceEnabled(context,
                NotificationMonkey.class.getName());
    }

    private static Permission createAccessibilityPermission(Context context) {
        return new Permission(Permission.ACCESSIBILITY, new ComponentName(context, NotificationMonkey.class));
    }

    /**
     * Opens the settings screen for notification access (accessibility below API 18).
     */
    public static void openSettings(Context context) {
        if (VersionUtils.isBelowApi18()) {
            createAccessibilityPermission(context).openSettings(context);
        } else {
            new Permission(Permission.NOTIFICATION_ACCESS, null).openSettings(context);
        }
    }

    public static void openAccessibilitySettings() {
        // Uses the application context, like the no-argument isEnabled.
        Context context = MyApplication.getInstance();
        createAccessibilityPermission(context).openSettings(context);
    }
}
