/*
 * Describes a built-in function by its id and two resource ids. The label and icon are resolved
 * through the application instance on every call rather than stored.
 */
package com.selsavan.point.model;

import android.graphics.drawable.Drawable;

import com.selsavan.point.MyApplication;

import app.util.ThemeResources;

/**
 * A quick function. itemKey is String.valueOf(funcId), the form the stored list uses.
 */
public class FuncItemData extends ItemData {
    public int funcId;
    private int labelId;
    private int iconId;

    public FuncItemData(int funcId, int labelId, int iconId) {
        this.funcId = funcId;
        this.labelId = labelId;
        this.iconId = iconId;
        // The number becomes text so that app and function items share one String key.
        this.itemKey = String.valueOf(funcId);
    }

    @Override
    public Drawable getIcon() {
        return ThemeResources.getThemeDrawable(MyApplication.getInstance(), iconId);
    }

    @Override
    public CharSequence getLabel() {
        return MyApplication.getInstance().getString(labelId);
    }
}
