/*
 * A click listener that holds one activity and calls its finish on every click, with no check or
 * confirmation.
 */
package com.selsavan.point.activity;

import android.app.Activity;
import android.view.View;

/**
 * Closes the page.
 */
public class FinishClickListener implements View.OnClickListener {

    private final Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
