/*
 * Wraps intent launches for the browser, the store and mail so that a missing handler is logged or
 * falls back instead of throwing. openUrl and sendEmail go through start, which catches
 * ActivityNotFoundException. openMarket tries the market scheme first and on failure opens the web
 * store page through openUrl. The bar helpers change flags on the activity's window, and
 * getAttrResourceId reads the current theme.
 */
package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evrarel.touchmaster.R;

import app.util.Logger;
import app.util.StatusBarTint;

/**
 * Links to outside apps (browser, store, mail) and screen helpers. Not final, so SocialLinks can
 * extend it.
 */
public class AppUtils {

    /** Opens the URL in the app that handles it. Works from any context (NEW_TASK). */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** The store page of this app, where it can be rated. */
    public static void rateApp(Context context) {
        openMarket(context, context.getPackageName());
    }

    /** The store page of the package; the web store page when no store app takes market:// */
    public static void openMarket(Context context, String pkgName) {
        // The package name is appended without escaping, and the same id goes into the web
        // fallback URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback goes through openUrl and so through start, so if no browser exists
            // either, the failure is only logged.
            openUrl(context, "https://play.google.com/store/apps/details?id=" + pkgName);
        }
    }

    /** A new mail to the address in the user's mail app. */
    public static void sendEmail(Context context, String address) {
        // The scheme is added only when it is missing, so a bare address and one already starting
        // with mailto: give the same URI; SENDTO with a mailto URI targets mail apps.
        String uri = address.startsWith("mailto:") ? address : "mailto:" + address;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Width and height of the window manager's display, in pixels. */
    public static Point getScreenSize(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, and the intent is logged through its
            // string form.
            Logger.logWarning("no activity for " + intent);
        }
    }

    /** The resource id that the theme attribute points to; 0 when the theme does not set it. */
    public static int getAttrResourceId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        // The true argument follows references to their final resource; when the attribute holds a
        // plain value rather than a resource, resourceId stays 0.
        context.getTheme().resolveAttribute(attrId, value, true);
        return value.resourceId;
    }

    /** Tints the status bar with the primary colour. */
    public static void setupStatusBar(Activity activity) {
        StatusBarTint.setStatusBarTint(activity, ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    /** Shows or hides the status bar, turn by turn. */
    public static void setupSystemBar(Activity activity) {
        Window window = activity.getWindow();
        // Each call flips FLAG_FULLSCREEN from its current state, so two calls leave the window as
        // it was.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Back from a screen that shows ads: it closes the screen. */
    public static void handleBack(Activity activity) {
        activity.finish();
    }

    /** A dialog with the app's icon (read from photoPath), a title and a text. */
    public static void showAboutDialog(Activity activity, String title, String content, String photoPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null);
        // With a null path, no icon is set.
        if (photoPath != null) {
            builder.setIcon(Drawable.createFromPath(photoPath));
        }
        builder.show();
    }
}
