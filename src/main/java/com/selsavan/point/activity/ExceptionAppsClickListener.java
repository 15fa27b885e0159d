/*
 * Builds a multi-choice dialog of launcher apps sorted by label, with rows pre-checked from the
 * time-limit screen's exceptionApps map. The choices live only in arrays local to one click. OK
 * turns the checked rows into a package-to-label map, saves it and runs RefreshRunnable, so the
 * shared map and the label show the saved set. Cancel simply drops the arrays.
 */
package com.selsavan.point.activity;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evrarel.touchmaster.R;
import com.selsavan.point.model.AppInfo;
import com.selsavan.point.util.AppListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.PackageUtils;

/**
 * Lists the launcher apps to pick the ones the time limit leaves out. The pick is saved under
 * limit_exception_apps (package name to label) and shown on the page.
 */
public class ExceptionAppsClickListener implements View.OnClickListener {

	private final TimeLimitActivity activity;

	public ExceptionAppsClickListener(TimeLimitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		final List<AppInfo> apps = PackageUtils.sortByLabel(PackageUtils.getLauncherApps(activity));
		// names and checked are indexed like apps, so row i of the dialog, its tick and its app
		// always belong together.
		final String[] names = new String[apps.size()];
		final boolean[] checked = new boolean[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			names[i] = apps.get(i).name;
			checked[i] = activity.exceptionApps.containsKey(apps.get(i).key);
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.time_limit_exception_apps)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new map holds only the ticked rows, so with nothing ticked an empty
						// map is saved and replaces any earlier set.
						Map<String, String> picked = new HashMap<String, String>();
						for (int i = 0; i < apps.size(); i++) {
							if (checked[i]) {
								picked.put(apps.get(i).key, names[i]);
							}
						}
						AppListUtils.saveAppMap("limit_exception_apps", picked);
						new RefreshRunnable(activity).run();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
