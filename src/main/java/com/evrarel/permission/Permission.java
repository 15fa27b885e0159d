/*
 * Describes one special system permission by its type code, and carries the display flags and
 * texts for its guide. isGranted asks PermissionHelper or Settings whether the permission is held,
 * and openSettings builds and launches the matching settings intent. The is*Shown checks set the
 * guide's icon, checkbox and summary visibility at construction. Instances travel as Parcelable
 * extras, so writeToParcel and CREATOR must handle the same fields in the same order.
 */
package com.evrarel.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.annotation.Nullable;

import guide.GuideStrings;

public class Permission implements Parcelable {

    public final static int MODIFY_SYSTEM_SETTINGS = 1;
    public final static int NOTIFICATION_ACCESS = 2;
    public final static int DRAW_OVER_OTHER_APPS = 3;
    public final static int USAGE_ACCESS = 4;
    public final static int DEVICE_ADMIN = 5;
    public final static int ACCESSIBILITY = 6;
    public final static int AUTOFILL = 7;
    public final static int KEYBOARD = 8;

    /**
     * guideMode values: NO skips the floating guide, YES always starts it, and AUTO starts it only
     * when isGuideSupported is true (see PermissionHelper.showGuideIfNeeded).
     */
    public final static int SHOW_GUIDE_NO = -1;
    public final static int SHOW_GUIDE_AUTO = 0;
    public final static int SHOW_GUIDE_YES = 1;

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            Permission perm = new Permission();
            perm.type = in.readInt();
            perm.guideMode = in.readInt();
            perm.iconVisible = in.readInt() == 1;
            perm.checkboxVisible = in.readInt() == 1;
            perm.summaryVisible = in.readInt() == 1;
            perm.dialogMessage = in.readString();
            perm.message = in.readString();
            perm.title = in.readString();
            perm.component = in.readParcelable(ComponentName.class.getClassLoader());
            return perm;
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
    public boolean iconVisible=false, checkboxVisible=false, summaryVisible=false;
    public int guideMode=SHOW_GUIDE_AUTO;
    public int type;
    public String dialogMessage;
    public String message;
    public String title;
    private ComponentName component;
    private String explanation;
    private IntentInterceptor interceptor;

    /**
     * Used only by CREATOR, where every field is then filled from the parcel.
     */
    private Permission() {
    }

    /**
     * 定义一个权限
     * @param type  权限类型，支持 MODIFY_SYSTEM_SETTINGS, NOTIFICATION_ACCESS, DRAW_OVER_OTHER_APPS, USAGE_ACCESS, DEVICE_ADMIN, ACCESSIBILITY, AUTOFILL 和 KEYBOARD
     * @param component 权限所属组件，只有 ACCESSIBILITY 和 DEVICE_ADMIN 这2个权限生效
     */
    public Permission(int type, @Nullable ComponentName component) {
        this.type = type;
        this.component = component;

        // These two types use the component when checking or requesting the permission, so a
        // missing one is rejected at construction rather than when isGranted or openSettings runs.
        if ((type == DEVICE_ADMIN || type == ACCESSIBILITY) && component == null) {
            throw new IllegalArgumentException("ComponentName can not be null for this permission");
        }

        // These flags are fixed from the type. For example, KEYBOARD gets icon, checkbox and
        // summary all true, while DRAW_OVER_OTHER_APPS gets all three false.
        this.iconVisible = isIconShown();
        this.checkboxVisible = isCheckboxShown();
        this.summaryVisible = isSummaryShown();
    }

    public int getLabelResId() {
        switch (type) {
            case MODIFY_SYSTEM_SETTINGS:
                return GuideStrings.guide_perm_label_write_settings;
            case NOTIFICATION_ACCESS:
                return GuideStrings.guide_perm_label_notification_access;
            case DRAW_OVER_OTHER_APPS:
                return GuideStrings.guide_perm_label_draw_over_other_apps;
            case USAGE_ACCESS:
                return GuideStrings.guide_perm_label_usage_access;
            case ACCESSIBILITY:
                return GuideStrings.guide_perm_label_accessibility;
            case DEVICE_ADMIN:
                return GuideStrings.guide_perm_label_device_admin;
            // AUTOFILL, KEYBOARD and unknown types fall here and return the accessibility label.
            default:
                return GuideStrings.guide_perm_label_accessibility;
        }
    }

    /**
     * 判断当前权限是否已经授予，需要特别确保组件均已成功注册
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isGranted(Context context) {
        // DRAW_OVER_OTHER_APPS calls Settings.canDrawOverlays directly, which exists only from API
        // 23. An unknown type throws instead of answering false.
        switch (type) {
            case MODIFY_SYSTEM_SETTINGS:
                return PermissionHelper.canWriteSettings(context);
            case NOTIFICATION_ACCESS:
                return PermissionHelper.hasNotificationAccess(context);
            case DRAW_OVER_OTHER_APPS:
                return Settings.canDrawOverlays(context);
            case USAGE_ACCESS:
                return PermissionHelper.hasUsageAccess(context);
            case DEVICE_ADMIN:
                return PermissionHelper.isDeviceAdminActive(context, component);
            case ACCESSIBILITY:
                return PermissionHelper.isAccessibilityServiceEnabled(context, component.getClassName());
            case AUTOFILL:
                return PermissionHelper.isAutofillEnabled(context);
            case KEYBOARD:
                return PermissionHelper.isInputMethodEnabled(context);
            default:
                throw new IllegalArgumentException("permission invalid, please check.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void openSettings(Context context) {
        Intent it = null;

        // Each case builds the intent for the system screen that grants this type. Package-scoped
        // screens get a "package:" URI so that this app's own entry opens.
        switch (type) {
            case MODIFY_SYSTEM_SETTINGS: {
                String packageName = context.getPackageName();
                it = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.fromParts("package", packageName, null));
            }
            break;
            case NOTIFICATION_ACCESS:
                it = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                break;
            case DRAW_OVER_OTHER_APPS: {
                String packageName = context.getPackageName();
                it = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.fromParts("package", packageName, null));
            }
            break;
            case USAGE_ACCESS:
                it = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                break;
            case DEVICE_ADMIN:
                it = PermissionHelper.createDeviceAdminIntent(context, explanation, component);
                break;
            case ACCESSIBILITY:
                it = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                break;
            case AUTOFILL:
                it = new Intent("android.settings.REQUEST_SET_AUTOFILL_SERVICE");
                it.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
            case KEYBOARD:
                it = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                break;
            // Unknown types return without launching anything.
            default:
                return;
        }

        try {
            // An interceptor that returns true takes over the launch, and the intent is not
            // started here.
            if (interceptor != null && interceptor.intercept(it))
                return;

            // Starting an activity from a non-Activity context, such as a service, needs
            // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the intent.
            if (!(context instanceof Activity)) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Failures here, such as no activity handling the intent, are swallowed, so the caller
            // gets no signal that the screen did not open.
            context.startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * The types that get the floating guide when guideMode is AUTO.
     */
    protected boolean isGuideSupported() {
        return type == NOTIFICATION_ACCESS || type == USAGE_ACCESS || type==ACCESSIBILITY
                || type==AUTOFILL || type==KEYBOARD;
    }

    protected boolean isIconShown(){
        return type == NOTIFICATION_ACCESS || type == USAGE_ACCESS || type==AUTOFILL
                || type==KEYBOARD;
    }

    protected boolean isSummaryShown(){
        return type != NOTIFICATION_ACCESS && type != DRAW_OVER_OTHER_APPS;
    }

    protected boolean isCheckboxShown(){
        return type == NOTIFICATION_ACCESS || type==KEYBOARD;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel format. Booleans travel as 1 or 0, and the
        // component as a nested Parcelable.
        dest.writeInt(type);
        dest.writeInt(guideMode);
        dest.writeInt(iconVisible ? 1 : 0);
        dest.writeInt(checkboxVisible ? 1 : 0);
        dest.writeInt(summaryVisible ? 1 : 0);
        dest.writeString(dialogMessage);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeParcelable(component, 0);
    }

    /**
     * Lets a caller inspect or take over the settings launch; returning true means the intent was
     * handled and openSettings stops.
     */
    public interface IntentInterceptor {
        boolean intercept(Intent intent);
    }
}
