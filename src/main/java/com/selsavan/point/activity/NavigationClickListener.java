/*
 * A click listener that routes the toolbar's up arrow through the activity's onBackPressed, so any
 * back handling the activity overrides runs too.
 */
package com.selsavan.point.activity;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's up arrow: goes back like the back key.
 */
public class NavigationClickListener implements View.OnClickListener {

    private final Activity activity;

    public NavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
