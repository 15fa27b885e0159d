/*
 * Runs permission requests from any context and reports each outcome once through a
 * PermissionCallback. A request that cannot be answered at once gets a rising id, and its callback
 * is parked in a SparseArray under that id. RequestActivity is then started with the id, plus
 * either the runtime permissions to ask for or a settings intent with a check code.
 * RequestActivity asks the system, or opens the settings screen and runs the check again when the
 * user returns, then passes the boolean to deliver, which removes the callback. Requester stands
 * apart: it only opens the overlay settings with the guide layer and reports nothing back.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.media.SettingsLauncher;
import app.util.Logger;
import com.selsavan.point.layer.PermissionGuideLayer;

/**
 * The app's own permission requests. Each instance request takes a callback and works from any
 * context (the overlay service or an activity): when the permission is missing, a transparent
 * RequestActivity asks for it and reports the outcome to the callback.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Opens the system screen for the overlay permission from an activity, with the guide that
     * explains it on top.
     */
    public static class Requester {
        public void requestOverlay(Activity activity) {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23; older versions, and a start
            // that throws, fall through to SettingsLauncher.openSettings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    activity.startActivity(createOverlayIntent(activity));
                    // The guide is shown only after the settings screen has started.
                    PermissionGuideLayer.getInstance().showAfterDelay();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SettingsLauncher.openSettings(activity);
        }
    }

    /**
     * Extra keys that startRequest and requestBySettings write and RequestActivity reads; both
     * sides must use the same names.
     */
    private static final String EXTRA_REQUEST_ID = "permission.EXTRA_REQUEST_ID";
    private static final String EXTRA_PERMISSIONS = "permission.EXTRA_PERMISSIONS";
    private static final String EXTRA_SETTINGS_INTENT = "permission.EXTRA_SETTINGS_INTENT";
    private static final String EXTRA_CHECK = "permission.EXTRA_CHECK";

    // What RequestActivity checks after a settings screen returns
    private static final int CHECK_OVERLAY = 1;
    /**
     * 0 is not a check code, so a request without EXTRA_CHECK reads 0 and isCheckPassed answers
     * false.
     */
    private static final int CHECK_ACCESSIBILITY = 2;

    private static PermissionHelper instance;
    private static Requester requester = new Requester();

    /**
     * Callbacks waiting for a RequestActivity, keyed by request id; an entry lives from
     * startRequest until deliver, or until a failed start removes it. The map is held in memory
     * only, so if the process dies, the callback is never called.
     */
    private SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    /**
     * Starts at 1, so id 0, the default for a missing extra, never matches a waiting callback.
     */
    private int nextRequestId = 1;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public static Requester getRequester() {
        return requester;
    }

    /**
     * The overlay permission. Before API 23 it is granted at install time.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean isGranted(Context context) {
        return hasPermission(context);
    }

    private static Intent createOverlayIntent(Context context) {
        // The package URI opens the overlay screen on this app's own entry.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }

    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission; an empty array counts as all granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCheckPassed(Context context, int check) {
        if (check == CHECK_OVERLAY) {
            return hasPermission(context);
        }
        if (check == CHECK_ACCESSIBILITY) {
            return AccessibilityChecker.isEnabled();
        }
        return false;
    }

    /**
     * Starts RequestActivity for one request. Returns false when it cannot be started.
     */
    private boolean startRequest(Context context, PermissionCallback callback, Intent request) {
        // Post-increment: the first request gets id 1, and the counter moves to 2. The callback is
        // registered before the start, so even a quick result finds it.
        int requestId = nextRequestId++;
        callbacks.put(requestId, callback);
        request.setClass(context, RequestActivity.class);
        request.putExtra(EXTRA_REQUEST_ID, requestId);
        // Starting an activity from a service or from the application context needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start unregisters the id, so the callback is not left waiting; each caller
            // decides whether to answer false.
            callbacks.remove(requestId);
            return false;
        }
    }

    private void deliver(int requestId, boolean granted) {
        PermissionCallback callback = callbacks.get(requestId);
        // Removed before the call, so a second deliver for the same id finds nothing, and a
        // callback runs at most once.
        callbacks.remove(requestId);
        Logger.logInfo("permission result " + requestId + ": " + granted);
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    /**
     * Runtime permissions: granted ones answer at once, missing ones are asked for.
     */
    private void askPermissions(Context context, String[] permissions, PermissionCallback callback) {
        if (hasAll(context, permissions)) {
            // Answers synchronously, on the caller's thread, when nothing is missing.
            callback.onResult(true);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Install-time permissions that are missing cannot be asked for.
            callback.onResult(false);
            return;
        }
        Intent request = new Intent();
        request.putExtra(EXTRA_PERMISSIONS, permissions);
        if (!startRequest(context, callback, request)) {
            callback.onResult(false);
        }
    }

    /**
     * Opens a settings screen and, when the user comes back, checks the permission again.
     */
    private boolean requestBySettings(Context context, Intent settings, int check, PermissionCallback callback) {
        Intent request = new Intent();
        request.putExtra(EXTRA_SETTINGS_INTENT, settings);
        request.putExtra(EXTRA_CHECK, check);
        // When the start fails, the callback is not called; the false return is the caller's only
        // signal.
        return startRequest(context, callback, request);
    }

    /**
     * The accessibility service NotificationMonkey. Returns false when it cannot be asked for.
     */
    public boolean requestAccessibility(Context context, PermissionCallback callback) {
        // Already on: answers true at once and reports the request as made.
        if (AccessibilityChecker.isEnabled()) {
            callback.onResult(true);
            return true;
        }
        // Below API 16 it returns false without calling the callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        return requestBySettings(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                CHECK_ACCESSIBILITY, callback);
    }

    /**
     * Screen capture needs MediaProjection (API 21) and storage for the saved picture.
     */
    public void requestScreenCapture(Context context, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callback.onResult(false);
            return;
        }
        // No MediaProjection consent is asked for here; only the storage permission decides the
        // result.
        requestStorage(context, callback);
    }

    public void requestOverlay(Context context, PermissionCallback callback) {
        if (hasPermission(context)) {
            callback.onResult(true);
            return;
        }
        if (!requestBySettings(context, createOverlayIntent(context), CHECK_OVERLAY, callback)) {
            callback.onResult(false);
        }
    }

    /**
     * The front-camera mirror.
     */
    public void requestMirrorPermission(Context context, PermissionCallback callback) {
        requestCameraPermission(context, callback);
    }

    public void requestCameraPermission(Context context, PermissionCallback callback) {
        askPermissions(context, new String[]{Manifest.permission.CAMERA}, callback);
    }

    public void requestStorage(Context context, PermissionCallback callback) {
        askPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback);
    }

    public void requestStoragePermission(Context context, PermissionCallback callback) {
        requestStorage(context, callback);
    }

    /**
     * Transparent activity that asks for runtime permissions or opens a settings screen, then
     * hands the outcome to the waiting callback and finishes.
     */
    public static class RequestActivity extends Activity {
        /**
         * One code serves both paths, since each RequestActivity makes a single request.
         */
        private static final int REQUEST_CODE = 1;
        private int requestId;
        private boolean delivered;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read before the saved-state check, so a recreated activity still delivers to the
            // right id.
            requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
            // A recreated activity has already made its request, so it waits for the result
            // instead of asking a second time.
            if (savedInstanceState != null) {
                return;
            }
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            Intent settings = getIntent().getParcelableExtra(EXTRA_SETTINGS_INTENT);
            try {
                // Runtime permissions win when both extras are present; below API 23 they are
                // skipped, and only a settings intent can still be tried.
                if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, REQUEST_CODE);
                    return;
                }
                if (settings != null) {
                    startActivityForResult(settings, REQUEST_CODE);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when there is nothing to ask for or the start threw, so the callback still
            // gets false.
            finishWith(false);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // An empty result, which the system gives for an interrupted request, counts as
            // denied; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            finishWith(granted);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Settings screens give no result code; the permission itself is checked again.
            finishWith(isCheckPassed(this, getIntent().getIntExtra(EXTRA_CHECK, 0)));
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Only a real finish counts; a destroy for a configuration change leaves the request
            // open for the recreated activity. This way the callback is not left waiting once the
            // activity is gone for good.
            if (isFinishing()) {
                finishWith(false);
            }
        }

        private void finishWith(boolean granted) {
            // Stops the second call that onDestroy makes after a normal finish.
            if (delivered) {
                return;
            }
            delivered = true;
            // deliver runs on the singleton, which owns the callback map across RequestActivity
            // instances.
            getInstance().deliver(requestId, granted);
            // Skipped when called from onDestroy, because the activity is already finishing there.
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
