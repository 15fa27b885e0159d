/*
 * Base of the app and function cells. Subclasses supply the icon and label, while the public
 * fields carry the view binding and animation state set by the grid code.
 */
package com.selsavan.point.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * One cell of an editable grid or of the picker. Items are matched by itemKey.
 */
public abstract class ItemData {
    /** The view that currently shows this item; the animations act on it. */
    public View view;
    public ImageView iconView;
    /** Set when the item is added, so its pop-in animation plays once on the next bind. */
    public boolean checked;
    public String itemKey;
    /** Time of the last insert; only recent inserts animate in the picker. */
    public long lastUpdate;

    public abstract Drawable getIcon();

    public abstract CharSequence getLabel();
}
