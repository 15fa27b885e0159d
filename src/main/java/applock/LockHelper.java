/*
 * Two concerns share this class. One is queries about an external lock app, made through
 * PackageManager and an explicit intent. The other is boolean flags kept in this app's private
 * SharedPreferences file "app_lock". The external app counts as ready only when it is installed
 * and also resolves the verify intent.
 */
package applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.util.Logger;

/**
 * Link to the separate app-lock app (package com.evrarel.applock): whether it is installed and
 * ready, the screen that verifies the user, and the result it returns. Also keeps this app's own
 * lock flags. One class for the lock., prefs. and applock. callers.
 */
public class LockHelper {

    public static final String PACKAGE_NAME = "com.evrarel.applock";
    /** Action of the app-lock app's verify screen; it answers RESULT_OK once the user passed. */
    public static final String ACTION_VERIFY = PACKAGE_NAME + ".action.VERIFY";
    /** Request code of the verification, the one ProtectTypeFragment waits for. */
    public static final int REQUEST_VERIFY = 4132;

    private static final String PREFS_NAME = "app_lock";

    /**
     * Logs the state of the app-lock app once, when a screen that offers it starts.
     */
    public static void init(Context context) {
        Logger.logInfo("app lock installed: " + isInstalled(context) + ", ready: " + isReady(context));
    }

    public static boolean isInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ready when the installed app-lock app offers its verify screen.
     */
    public static boolean isReady(Context context) {
        return isInstalled(context)
                && context.getPackageManager().resolveActivity(getVerifyIntent(), 0) != null;
    }

    public static Intent getVerifyIntent() {
        Intent intent = new Intent(ACTION_VERIFY);
        // setPackage makes the intent explicit to that one package, so no other app's activity can
        // answer it.
        intent.setPackage(PACKAGE_NAME);
        return intent;
    }

    /**
     * True for the answer to the verify request when the user passed.
     */
    public static boolean isVerified(int requestCode, int resultCode, Intent data) {
        // The returned intent is not read; the two codes alone decide.
        return requestCode == REQUEST_VERIFY && resultCode == Activity.RESULT_OK;
    }

    public static boolean contains(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    public static void put(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static boolean get(Context context, String key) {
        // A missing key reads as false; contains tells an unset flag from one set to false.
        return getPrefs(context).getBoolean(key, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
