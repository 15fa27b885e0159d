/*
 * Mutable static flags shared across the process; each starts false until code sets it.
 */
package app.utils;

public class FeatureFlags {

    public static boolean floatGuideOpen;

    public static boolean floatGuideResumed;
    public static boolean msgEncrypt;
}
