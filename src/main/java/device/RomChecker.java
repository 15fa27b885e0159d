/*
 * Matches the device's manufacturer and brand, lower-cased, against lists of substrings. Each
 * public check calls isMaker with the names of one maker family and is true if any name appears in
 * either field.
 */
package device;

import android.os.Build;

import java.util.Locale;

/**
 * Detects the ROM families whose own security apps can stop the app in the background, so the
 * initial settings screen can offer their "protected apps" and "auto-start" screens.
 */
public class RomChecker {

    private static boolean isMaker(String... names) {
        // A null field becomes an empty string, which contains none of the names. Locale.US keeps
        // lower-casing stable under locales such as Turkish.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
        for (String name : names) {
            // This is a substring test, so any field that contains a name matches, not only an
            // exact one.
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Xiaomi (MIUI).
     */
    public static boolean isXiaomiRom() {
        return isMaker("xiaomi", "redmi");
    }

    /**
     * Oppo, Realme and OnePlus (ColorOS).
     */
    public static boolean isOppoRom() {
        return isMaker("oppo", "realme", "oneplus");
    }

    /**
     * Vivo (Funtouch OS).
     */
    public static boolean isVivoRom() {
        return isMaker("vivo", "iqoo");
    }

    /**
     * LeEco (EUI): its security app offers only the auto-start list.
     */
    public static boolean isLeEcoRom() {
        return isMaker("letv", "leeco");
    }

    /**
     * Huawei and Honor (EMUI), which have the "protected apps" list.
     */
    public static boolean isHuaweiRom() {
        return isMaker("huawei", "honor");
    }
}
