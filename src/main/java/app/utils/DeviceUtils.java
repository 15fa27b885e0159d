/*
 * Small static helpers: whole-pixel distance between two points, key strings built from a
 * PackageTimed's package name and time, a region check on the default locale, and vibration
 * through the application's Vibrator.
 */
package app.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.PackageTimed;

import java.util.Locale;

import app.util.Logger;

public class DeviceUtils {

    public static int distance(Point begin, Point destination) {
        int x = begin.x - destination.x;
        int y = begin.y - destination.y;
        // The Euclidean distance is truncated toward zero. For example, (0,0) to (3,4) gives 5,
        // and (0,0) to (1,1) gives 1.414, which becomes 1.
        return (int) Math.hypot(x, y);
    }

    public static String iconKey(PackageTimed packageTimed) {
        // A null entry yields the empty string instead of a key.
        String key = "";
        if (packageTimed == null)
            return key;
        // Package name and time are joined with no separator. For example, package "pkg" and time
        // 42 give "_icon_pkg42"; previewKey gives "_preview_pkg42".
        key = "_icon_" + packageTimed.getPackageName() + packageTimed.getTime();
        return key;
    }

    public static String previewKey(PackageTimed packageTimed) {
        String key = "";
        if (packageTimed == null)
            return key;
        key = "_preview_" + packageTimed.getPackageName() + packageTimed.getTime();
        return key;
    }

    public static boolean isChinaRegion() {
        return isChinaLocale();
    }

    private static boolean isChinaLocale() {
        String country = Locale.getDefault().getCountry();

        Logger.logInfo("------------------" + country);

        // Only the default locale's country is checked, case-insensitively, so "CN" and "cn" both
        // match.
        if ("cn".equalsIgnoreCase(country))
            return true;

        return false;
    }

    public static void vibrate(long millis) {
        // Uses the application singleton's service, so callers need no Context of their own.
        Vibrator vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    public static void vibrateDefault() {
        vibrate(50);
    }
}
