/*
 * Forwards a click to the time-limit screen's time picker, passing false so that the end time is
 * picked rather than the start.
 */
package com.selsavan.point.activity;

import android.view.View;

/**
 * Picks the end time of the time limit.
 */
public class EndTimeClickListener implements View.OnClickListener {

	private final TimeLimitActivity activity;

	public EndTimeClickListener(TimeLimitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.pickTime(false);
	}
}
