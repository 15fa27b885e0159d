package app.utils;

/**
 * Process-wide switches. Every field starts false until something assigns it.
 */
public class FeatureFlags {

    public static boolean enabledLegacy;

    public static boolean enabledAlt;
    public static boolean enabled;
}
