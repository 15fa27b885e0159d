/*
 * Thin wrappers over android.util.Log. While the shared static flag silent is true, which is its
 * default, the debug, info, verbose and warning calls write nothing; logError and logStackTrace
 * ignore the flag and always write.
 */
package app.util;

import android.util.Log;

public class Logger {
    /**
     * Public and mutable: setting it to false from any caller enables the filtered levels for
     * every later call in the process.
     */
    public static boolean silent = true;

    public static void debugLog(String tag, String message) {
        if (silent) {
            return;
        }
        android.util.Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message, null);
    }

    public static void logSmallPoint(String message) {
        logError("small_point", message);
    }

    public static void logBlankInfo() {
        logInfoTag("", "");
    }

    public static void logInfo(String message) {
        logInfoTag("", message);
    }

    public static void logInfoTag(String tag, String message) {
        if (silent) {
            return;
        }
        android.util.Log.i(tag, message);
    }

    public static void logStackTrace(String msg) {
        // Throws and at once catches an exception, so the current call stack, with msg in the
        // message, is printed to standard error without interrupting the caller.
        try {
            throw new Exception("打印堆栈:" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logVerbose(String message) {
        logVerboseTag("", message);
    }

    public static void logVerboseTag(String tag, String message) {
        if (silent) {
            return;
        }
        android.util.Log.v(tag, message);
    }

    public static void logWarning(String message) {
        logWarningTag("", message);
    }

    public static void logWarningTag(String tag, String message) {
        if (silent) {
            return;
        }
        android.util.Log.w(tag, message);
    }
}
