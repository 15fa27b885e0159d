/*
 * Forwards a click to the time-limit screen's time picker with true, the flag that
 * EndTimeClickListener passes as false.
 */
package com.selsavan.point.activity;

import android.view.View;

/**
 * Picks the start time of the time limit.
 */
public class StartTimeClickListener implements View.OnClickListener {

	private final TimeLimitActivity activity;

	public StartTimeClickListener(TimeLimitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.pickTime(true);
	}
}
