/*
 * Reacts to a theme package's startup broadcast. If the theme needs a newer app version than the
 * installed one, it opens MainActivity with the broadcast's extras; otherwise it applies the theme
 * package at once.
 */
package com.selsavan.point;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.ThemeManager;
import app.util.VersionUtils;

public class ThemeInstalledReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.evrarel.touchmaster.ACTION_STARTUP_THEME".equals(action)) {
			// A missing version extra reads as 0, which takes the setTheme branch whenever the
			// installed version code is 0 or more.
			int pointVersion = intent.getIntExtra("com.evrarel.touchmaster.EXTRA_POINT_VERSION", 0);
			String themePkgName = intent.getStringExtra("com.evrarel.touchmaster.EXTRA_THEME_PKGNAME");
			String themeAppName = intent.getStringExtra("com.evrarel.touchmaster.EXTRA_THEME_APPNAME");
			if (pointVersion > VersionUtils.getAppVersionCode()) {
				Intent goIntent = new Intent(Intent.ACTION_VIEW);
				goIntent.setClassName("com.evrarel.touchmaster", "com.evrarel.touchmaster.MainActivity");
				goIntent.putExtra("fromPkgName", themePkgName);
				// MainActivity reads the theme and version under the names this intent came with
				goIntent.putExtras(intent);
				// Started from the application context, so a new task is required
				goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getInstance().startActivity(goIntent);
			} else {
				ThemeManager.getInstance().setTheme(themePkgName, null);
			}
		}
	}
}
