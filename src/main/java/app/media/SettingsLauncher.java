/*
 * Opens vendor settings screens by action or explicit component, trying candidates in list order
 * and stopping at the first that resolves and starts. openFirstOf builds one intent per table row,
 * with the app's package under two extra keys, and start checks resolveActivity before launching.
 * When nothing matches, the fallback is the platform's app details page. For protected apps the
 * battery optimization list is tried first on API 23 and later.
 */
package app.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import device.RomChecker;

/**
 * Opens the vendor settings screens that keep the app alive: the floating-window permission of
 * ROMs that gate it before API 23, the "protected apps" list and the "auto-start" list. Each
 * opens the first screen the device has, else the app's own details page.
 */
public class SettingsLauncher {

    /**
     * Each row is {package, activity class}. Row order is try order, so an earlier row wins on a
     * device that has several.
     */
    private static final String[][] FLOAT_WINDOW_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"},
            {"com.meizu.safe", "com.meizu.safe.security.AppSecActivity"},
    };

    /**
     * Rows that share a package are tried in turn, so a later row is used only when the earlier
     * class is absent.
     */
    private static final String[][] PROTECT_APP_SCREENS = {
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
            {"com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"},
            {"com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"},
            {"com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"},
    };

    private static final String[][] BOOT_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    /**
     * Whether the device has the protected-apps or auto-start screens offered by InitSettingActivity.
     */
    public static boolean isAvailable(Context context) {
        // Checks the ROM family only, not whether any listed screen resolves, so a true result can
        // still end on the app details page.
        return RomChecker.isXiaomiRom() || RomChecker.isOppoRom()
                || RomChecker.isVivoRom() || RomChecker.isLeEcoRom()
                || RomChecker.isHuaweiRom();
    }

    /**
     * The ROM's floating-window permission screen.
     */
    public static void openSettings(Activity activity) {
        // Both action intents are tried before the component table, each carrying the package name
        // under its own extra key.
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miui.putExtra("extra_pkgname", activity.getPackageName());
        if (start(activity, miui)) {
            return;
        }
        Intent meizu = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        meizu.putExtra("packageName", activity.getPackageName());
        if (start(activity, meizu)) {
            return;
        }
        // Reached only when neither action resolves. If no table row starts either, this ends on
        // the app details page.
        openFirst(activity, FLOAT_WINDOW_SCREENS);
    }

    public static void openProtectAppSettings(Activity activity) {
        if (openFirstOf(activity, PROTECT_APP_SCREENS)) {
            return;
        }
        // The battery optimization list exists only from API 23. Below that, or when it does not
        // resolve, the app details page opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && start(activity, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))) {
            return;
        }
        openAppDetails(activity);
    }

    public static void openBootSettings(Activity activity) {
        openFirst(activity, BOOT_SCREENS);
    }

    private static void openFirst(Activity activity, String[][] screens) {
        if (!openFirstOf(activity, screens)) {
            openAppDetails(activity);
        }
    }

    private static boolean openFirstOf(Activity activity, String[][] screens) {
        for (String[] screen : screens) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(screen[0], screen[1]));
            // The package goes under two keys. An extra the target does not read has no effect.
            intent.putExtra("packageName", activity.getPackageName());
            intent.putExtra("package_name", activity.getPackageName());
            if (start(activity, intent)) {
                return true;
            }
        }
        return false;
    }

    private static void openAppDetails(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The result is ignored, so if even this does not resolve, nothing opens.
        start(activity, intent);
    }

    /**
     * Starts the screen only if the device has it.
     */
    private static boolean start(Activity activity, Intent intent) {
        // resolveActivity returns null when no installed activity matches, which is how absent
        // vendor screens are skipped without an exception.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
