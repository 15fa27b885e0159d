/*
 * Wraps a Context so that callers can check the permissions, package records and instant-app
 * status behind the current Binder call. Most methods go straight to the PackageManager.
 * isCallerInstantApp hands calls made from this same uid to the cached InstantAppDetector and
 * looks up any other caller by uid. isPackageOwnedByCaller asks AppOpsManager from KitKat onward
 * and otherwise scans the uid's package list.
 */
package appsecurity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import android.os.Build;

public class CallingPackageInspector {
    private final Context context;

    public CallingPackageInspector(Context context) {
        this.context = context;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; when no IPC is in progress,
     * the check covers this process itself.
     */
    public int checkCallingPermission(String permissionName) {
        return context.checkCallingOrSelfPermission(permissionName);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * May return null when no package is known for the uid, which the pre-KitKat branch below
     * allows for.
     */
    public final String[] getPackagesForUid(int clientUid) {
        return context.getPackageManager().getPackagesForUid(clientUid);
    }

    public boolean isCallerInstantApp() {
        // A call coming from this process's own uid needs no package lookup; the process-wide
        // cached detector answers it.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppDetector.isInstantApp(this.context);
        }
        // PackageManager.isInstantApp(String) exists only from Android O, so on earlier releases
        // any other caller is reported as not instant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getNameForUid returns null for an unknown uid, and that case counts as not an
            // instant app.
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
            return false;
        }
        return false;
    }

    public final PackageInfo getPackageInfoForUid(String packageName, int callingUid, int flags)
            throws PackageManager.NameNotFoundException {
        // Always requests signatures; the uid and flags arguments are not used.
        return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOwnedByCaller(int callingUid, String targetPackage) {
        // checkPackage throws SecurityException when the package does not belong to the uid, so
        // returning normally means ownership.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                        .checkPackage(callingUid, targetPackage);
                return true;
            } catch (SecurityException err) {
                return false;
            }
        } else {
            // Before KitKat, ownership means the target name appears in the uid's package list; a
            // null target or a null list gives false.
            String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
            if (targetPackage != null && packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    if (targetPackage.equals(packages[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
