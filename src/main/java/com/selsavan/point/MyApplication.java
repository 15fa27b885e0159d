/*
 * Sets up process-wide state when the app starts. It publishes itself through the static instance
 * and makes a main-thread Handler that other components post to. It then starts the notification
 * collector and the TopLayerService overlay, registers CustomReceiver and loads themes. On each
 * configuration change it reorders the shared screen size to match orientation, then notifies the
 * registered listeners. onTerminate reverses the service and receiver steps and clears the static
 * fields.
 */
package com.selsavan.point;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.List;

import notification.CollectorServiceHelper;
import app.theme.ThemeManager;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.VersionUtils;

public class MyApplication extends Application {
	public static interface ConfigChangeListener {
		void onConfigurationChanged(Configuration newConfig);
	}
	public static MyApplication instance;
	public Handler mainHandler;

	public static MyApplication getInstance() {
		return instance;
	}
	
	private CustomReceiver customReceiver = new CustomReceiver();
	/**
	 * Switches CustomReceiver between registered and unregistered; onCreate turns it on and
	 * onTerminate turns it off.
	 */
	private void setReceiversActive(boolean isActive) {
		if (isActive) {
			customReceiver.register();
		} else {
			customReceiver.unregister();
		}
	}

	private void startNotificationCollector() {
		// Below API 18 the collector is not started; there NotificationMonkey takes notifications
		// from accessibility events instead.
		if (VersionUtils.isBelowApi18()) {
			return;
		}

		CollectorServiceHelper.ensureCollectorRunning(getInstance());
	}
	
	private void initThemes() {
		ThemeManager.getInstance().loadThemes();
	}

	private void startTopLayer() {
		Intent intent = new Intent(this, TopLayerService.class);
		startService(intent);
	}
	private void stopTopLayer() {
		stopService(new Intent(this, TopLayerService.class));
	}
	
	public void initServices() {
		startNotificationCollector();
		startTopLayer();
	}
	
	private List<ConfigChangeListener> configListeners = new ArrayList<ConfigChangeListener>();
	/**
	 * Null is ignored, and so is a listener already in the list, so each listener is told at most
	 * once per change.
	 */
	public void addConfigListener(ConfigChangeListener listener) {
		if (listener != null && !configListeners.contains(listener)) {
			configListeners.add(listener);
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			MultiDex.install(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Both edges are computed before the shared point is changed, then x follows orientation:
		// a 1080x1920 point becomes x=1920, y=1080 in landscape and goes back to x=1080, y=1920 in
		// portrait.
		int shortEdge = ScreenUtils.getScreenSize().x > ScreenUtils.getScreenSize().y ? ScreenUtils.getScreenSize().y : ScreenUtils.getScreenSize().x;
		int longEdge = ScreenUtils.getScreenSize().x > ScreenUtils.getScreenSize().y ? ScreenUtils.getScreenSize().x : ScreenUtils.getScreenSize().y;
		if (ScreenUtils.isLandscape()) {
			ScreenUtils.getScreenSize().x = longEdge;
			ScreenUtils.getScreenSize().y = shortEdge;
		} else {
			ScreenUtils.getScreenSize().x = shortEdge;
			ScreenUtils.getScreenSize().y = longEdge;
		}
		
		for (ConfigChangeListener listener : configListeners) {
			if (listener != null) {
				listener.onConfigurationChanged(newConfig);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Logger.logInfo("onCreate...");
			// Created in onCreate, which runs on the main thread, so runnables posted by
			// NotificationMonitor.scheduleRefresh run there.
			mainHandler = new Handler();
			// instance is set before initServices because startNotificationCollector passes
			// getInstance() to the collector helper.
			instance = this;
			initServices();
			
			setReceiversActive(true);
			initThemes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.logInfo("onTerminate...");
		stopTopLayer();
		// CustomReceiver.unregister reaches the application through instance, so it is cleared last.
		setReceiversActive(false);
		mainHandler = null;
		instance = null;
	}
}
