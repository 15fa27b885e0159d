/*
 * Builds WindowManager.LayoutParams for windows drawn over other apps and tracks changes in
 * overlay permission. Each builder starts from createBase, where applyOverlayType sets RGBA_8888
 * format, top-left gravity and a window type chosen from the API level and the current permission
 * state. The builder then replaces the flags for its own use. syncPermissionState remembers the
 * last permission result and, when it flips, has TopLayerService release and rebuild its floating
 * views.
 */
package app.util;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;

import app.compat.OverlayPermission;
import permission.PermissionHelper;

public class OverlayLayoutParams {
    public static WindowManager.LayoutParams createBase() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        applyOverlayType(params);
        return params;
    }


    public static WindowManager.LayoutParams createSystemOverlay() {

        WindowManager.LayoutParams params = createBase();

        // Windows other than TYPE_TOAST use TYPE_PHONE, except 8.0+ ones, which keep the overlay type
        if (params.type != WindowManager.LayoutParams.TYPE_TOAST
                && params.type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
            // Reached for TYPE_SYSTEM_ERROR, which applyOverlayType picks below API 19, or on API
            // 19–25 when both permission checks pass.
            params.type =WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Flags are assigned, not OR-ed, so any set earlier are dropped; FLAG_WATCH_OUTSIDE_TOUCH
        // together with FLAG_NOT_TOUCH_MODAL reports outside touches as ACTION_OUTSIDE while those
        // touches still reach the windows beneath.
        params.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        return  params;
    }

    public static WindowManager.LayoutParams createFloatingOverlay() {
        WindowManager.LayoutParams params = createBase();

        int flags;

        // Only a toast-type window in landscape swaps FLAG_LAYOUT_INSET_DECOR for
        // FLAG_LAYOUT_NO_LIMITS, which lets it extend past the screen edges.
        if (params.type == WindowManager.LayoutParams.TYPE_TOAST && ScreenUtils.isLandscape()) {
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        params.flags = flags;

        return params;
    }

    public static boolean hasOverlayPermission() {
        // Both checks must pass, and both are evaluated afresh on every call against the
        // application instance.
        return PermissionHelper.hasPermission(
                MyApplication.getInstance()
        ) && OverlayPermission.canDrawWindow(MyApplication.getInstance());
    }

    public static boolean lacksOverlayPermission() {
        return !hasOverlayPermission();
    }

    /**
     * Null params are ignored. API 26+ gives TYPE_APPLICATION_OVERLAY; API 19–25 missing either
     * permission gives TYPE_TOAST; API 19–25 with both permissions, or any level below 19, gives
     * TYPE_SYSTEM_ERROR. Permission is read at call time, so params built earlier keep their type
     * until they are rebuilt.
     */
    public static void applyOverlayType(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }

        // 透明效果
        params.format = PixelFormat.RGBA_8888;
        // 作用于左上角
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // 8.0+ 使用 TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (
                !PermissionHelper.hasPermission(MyApplication.getInstance())
                || !OverlayPermission.canDrawWindow(MyApplication.getInstance())
        )) {
            // 没有悬浮窗权限时使用 TYPE_TOAST
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            return;
        }

        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * Same steps and same outcomes as applyOverlayType.
     */
    public static void applyOverlayTypeCopy(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }

        // 透明效果
        params.format = PixelFormat.RGBA_8888;

        // 作用于左上角
        params.gravity =  Gravity.TOP | Gravity.LEFT;

        // 8.0+ 使用 TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (
                !PermissionHelper.hasPermission(MyApplication.getInstance())
                        || !OverlayPermission.canDrawWindow(MyApplication.getInstance())
        )) {
            // 没有悬浮窗权限时使用 TYPE_TOAST
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            return;
        }

        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }


    public static void syncPermissionState() {
        // The stored value defaults to true, so on first run a held permission changes nothing,
        // while a missing one counts as a change and triggers a rebuild.
        boolean lastHas  = DataSave.getDefault().getBooleanOrDefault("last_has_float_permission", true);
        boolean has = OverlayLayoutParams.hasOverlayPermission();
        if (lastHas == has) {
            return;
        }

        // Saved before the views are touched, so the new state is recorded even if release or
        // rebuild throws.
        DataSave.getDefault().putBoolean("last_has_float_permission", has);
        // Existing floating views are released before new ones are built.
        TopLayerService.getInstance().releaseFloatViews();
        TopLayerService.getInstance().rebuildFloatViews();
    }

    /**
     * Sets only the type, by the same cases as applyOverlayType; format, gravity and flags stay as
     * the caller left them.
     */
    public static void applyOverlayTypeOnly(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }

        // 8.0+ 使用 TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (
                !PermissionHelper.hasPermission(MyApplication.getInstance())
                        || !OverlayPermission.canDrawWindow(MyApplication.getInstance())
        )) {
            // 没有悬浮窗权限时使用 TYPE_TOAST
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            return;
        }

        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
}
