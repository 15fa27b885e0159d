/*
 * Static checks and intents behind Permission: one check per type for whether the app currently
 * holds that permission, the device-admin request intent, and the guide flow.
 * createPermissionDialog shows a dialog for a permission that is not yet granted; its go-to button
 * opens settings through GuideClickListener. showGuideIfNeeded starts the floating guide service,
 * and sendRemoveGuideBroadcast sends the broadcast action for removing the guide window.
 */
package com.evrarel.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import guide.GuideStrings;

import app.dialog.MessageDialog;

import java.util.List;
import java.util.Set;

public class PermissionHelper {
    /**
     * Evaluated once at class load from the running SDK level. Usage stats needs a level above
     * KITKAT, that is API 21 or later.
     */
    public static final boolean isNotificationListenerSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean isUsageStatsSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    public static final boolean isWriteSettingsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private static MessageDialog setupGuideDialog(MessageDialog dialog, Permission perm) {
        Context context = dialog.getContext();
        // A custom dialogMessage takes precedence. Otherwise the tip string is formatted with the
        // permission's label, for example the usage access label for USAGE_ACCESS.
        final String msg = perm.dialogMessage != null
                ? perm.dialogMessage
                : context.getString(GuideStrings.guide_perm_tip, context.getString(perm.getLabelResId()));

        dialog.setMessage(msg);
        // The negative button is the go-to-settings action; the positive one is a plain cancel
        // with no listener.
        dialog.setNegativeButtonResource(GuideStrings.guide_perm_goto, new GuideClickListener(perm, context))
                .setCancelable(true)
                .setCloseOnTouchOutside(true);
        dialog.setPositiveButtonResource(android.R.string.cancel, null)
                .show();
        return dialog;
    }

    public static boolean isAccessibilityServiceEnabled(Context context, String className) {
        final String list = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A substring test on the raw enabled-services setting; a null setting counts as not
        // enabled.
        return list != null && list.contains(className);
    }

    public static boolean isAutofillEnabled(Context context) {
        boolean hasEnabled = false;
        // Autofill exists from API 26, so older devices always report false. On newer ones, both
        // the support check and the enabled-service check must pass.
        if (Build.VERSION.SDK_INT >= 26) {
            AutofillManager manager = context.getSystemService(AutofillManager.class);
            hasEnabled = manager.isAutofillSupported() == true && manager.hasEnabledAutofillServices() == true;
        }

        return hasEnabled;
    }

    public static boolean isDeviceAdminActive(Context context, ComponentName component) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isAdminActive(component);
    }

    public static boolean isInputMethodEnabled(Context context) {
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methodList = imeManager.getEnabledInputMethodList();
        String packageName = context.getPackageName();

        // Counts as granted when any enabled input method belongs to this app's package; a null or
        // empty list gives false.
        if (methodList != null && methodList.size() > 0) {
            for (InputMethodInfo item : methodList) {
                if (TextUtils.equals(packageName, item.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canWriteSettings(Context context) {
        // Below API 23 there is no write-settings grant to check, so the method returns true.
        return !isWriteSettingsSupported || Settings.System.canWrite(context);
    }

    public static boolean hasNotificationAccess(Context context) {
        if (!isNotificationListenerSupported) {
            return false;
        }

        // Granted only when this app's package is in the set of enabled notification listener
        // packages.
        Set<String> pkgSet = NotificationManagerCompat.getEnabledListenerPackages(context);
        return pkgSet.contains(context.getPackageName());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageAccess(Context context) {
        if (!isUsageStatsSupported) {
            return false;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts as granted; any other mode returns false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static Intent createDeviceAdminIntent(Context context, String explanation, @NonNull ComponentName component) {
        // Checked despite @NonNull, because Permission.openSettings passes its component through
        // unchecked.
        if (component == null) {
            throw new IllegalArgumentException("Permission Device Admin must call setupDeviceAdmin()");
        }

        final Intent it = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        it.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, component);
        // The explanation extra is added only when it is non-empty.
        if (!TextUtils.isEmpty(explanation)) {
            it.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        }

        return it;
    }

    public static void sendRemoveGuideBroadcast(Context context) {
        final Intent it = new Intent("com.evrarel.ACTION_REMOVE_GUIDE_WINDOW");
        // Restricting the broadcast to this package means only this app's receivers get it.
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
    }

    public static void showGuideIfNeeded(Context context, Permission permission) {
        // YES always starts the guide, and AUTO starts it only for types that isGuideSupported
        // accepts. NO or any other value never starts it.
        if (permission.guideMode == Permission.SHOW_GUIDE_YES || (permission.guideMode == Permission.SHOW_GUIDE_AUTO && permission.isGuideSupported())) {
            PermissionGuideService.startGuide(context, permission);
        }
    }

    /**
     * 显示一个权限dialog
     * @param view 作为dialog的参与view
     * @param permission 权限定义
     * @return 如果权限已授予，返回null；如果需要引导，返回当前dialog
     */
    public static MessageDialog createPermissionDialog(View view, Permission permission) {
        // Returns null without showing anything when the permission is already granted. Otherwise
        // the returned dialog is already showing.
        if (permission.isGranted(view.getContext())) {
            return null;
        }

        final MessageDialog dialog = setupGuideDialog(new MessageDialog(view), permission);
        return dialog;
    }


}
