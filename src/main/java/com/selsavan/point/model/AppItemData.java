/*
 * Adapts an AppInfo to the ItemData cell. key and itemKey are taken from it once, at construction,
 * while the icon and label are read from it on each call.
 */
package com.selsavan.point.model;

import android.graphics.drawable.Drawable;

/**
 * A quick app. key and itemKey are both the package name.
 */
public class AppItemData extends ItemData {
    public AppInfo appInfo;
    public String key;

    public AppItemData(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.key = appInfo.getKey();
        this.itemKey = key;
    }

    @Override
    public Drawable getIcon() {
        return appInfo.getIcon();
    }

    @Override
    public CharSequence getLabel() {
        return appInfo.name;
    }
}
