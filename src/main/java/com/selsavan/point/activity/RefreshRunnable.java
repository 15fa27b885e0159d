/*
 * Copies the stored exception-app map into the time-limit screen's shared exceptionApps map and
 * rewrites the screen's label from it.
 */
package com.selsavan.point.activity;

import com.selsavan.point.util.AppListUtils;
import com.selsavan.point.util.AppNameUtils;

import java.util.Map;

/**
 * Reloads the saved exception apps of the time limit and shows their names.
 */
public class RefreshRunnable implements Runnable {

	private final TimeLimitActivity activity;

	public RefreshRunnable(TimeLimitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map map = AppListUtils.loadAppMap("limit_exception_apps");
		// The map is cleared first so that apps removed from storage also leave the shared map;
		// with nothing stored, the map stays empty and the label is blank.
		activity.exceptionApps.clear();
		if (map != null) {
			activity.exceptionApps.putAll(map);
		}
		activity.exceptionAppsView.setText(AppNameUtils.joinNames(activity.exceptionApps));
	}
}
