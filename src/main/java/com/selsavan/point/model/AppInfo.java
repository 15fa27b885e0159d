/*
 * Plain app record filled by its callers. getIcon loads a fresh drawable through the application's
 * PackageManager on each call rather than storing one.
 */
package com.selsavan.point.model;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.selsavan.point.MyApplication;

import app.util.PackageUtils;

/**
 * An installed app: its label, its package name (the key) and, when known, its application and
 * launcher activity.
 */
public class AppInfo {
    public String name;
    public String key;
    public ApplicationInfo applicationInfo;
    public ActivityInfo activityInfo;

    public String getKey() {
        return key;
    }

    /** The launcher activity's icon, else the application's; null when the package is gone. */
    public Drawable getIcon() {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        // The launcher activity's icon is tried first. Without either info object, the icon is
        // looked up by package name through PackageUtils.
        if (activityInfo != null) {
            return activityInfo.loadIcon(pm);
        }
        if (applicationInfo != null) {
            return applicationInfo.loadIcon(pm);
        }
        return PackageUtils.getAppIcon(key);
    }
}
