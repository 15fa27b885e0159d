/*
 * Gives the permission guide's string resource ids plain constant names outside the R class: one
 * label for each special permission, plus the tip and goto texts. Each constant holds the same
 * value as its R.string field, so either can be passed to getString.
 */
package guide;

import com.evrarel.touchmaster.R;

/**
 * String ids of the permission guide texts.
 */
public final class GuideStrings {
    public static final int guide_perm_label_write_settings = R.string.guide_perm_label_write_settings;
    public static final int guide_perm_label_notification_access = R.string.guide_perm_label_notification_access;
    public static final int guide_perm_label_draw_over_other_apps = R.string.guide_perm_label_draw_over_other_apps;
    public static final int guide_perm_label_usage_access = R.string.guide_perm_label_usage_access;
    public static final int guide_perm_label_accessibility = R.string.guide_perm_label_accessibility;
    public static final int guide_perm_label_device_admin = R.string.guide_perm_label_device_admin;
    /** Format: the permission's label. */
    public static final int guide_perm_tip = R.string.guide_perm_tip;
    /**
     * tip1 and tip2 carry no format note, unlike tip and tip3.
     */
    public static final int guide_perm_tip1 = R.string.guide_perm_tip1;
    public static final int guide_perm_tip2 = R.string.guide_perm_tip2;
    /** Format: the app's label or the permission's title. */
    public static final int guide_perm_tip3 = R.string.guide_perm_tip3;
    public static final int guide_perm_goto = R.string.guide_perm_goto;
}
