/*
 * Hosts the overlay layers. On creation it publishes itself, registers the theme package receiver
 * and builds the eye-protect, expand-menu, float-icon and dialog layers once overlay permission
 * exists. It also starts screenshot watching below API 21 and records that the app is live. Layers
 * are added and updated through TopViewService's sorted view methods, and onDestroy reverses the
 * live-state, receiver and screenshot steps.
 */
package com.selsavan.point;

import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.EyeProtectLayer;
import com.selsavan.point.layer.ExpandMenuLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.layer.ITopView;

import app.media.ScreenshotNotifier;
import app.overlay.TopViewService;
import app.theme.ThemeManager;
import app.util.Logger;
import app.util.OverlayLayoutParams;
import app.util.VersionUtils;

public class TopLayerService extends TopViewService {

	private static TopLayerService instance;
	private boolean haveInitLayers;
	
	private boolean shouldShowFloatGuide() {
		return DataSave.getDefault().getBooleanOrDefault("should_show_float_guide", true);
	}
	
	private void setScreenshotMode(boolean isOpen) {
		// From API 21 on, watching is never started or stopped here.
		if (VersionUtils.getSdkVersion() >= 21) {
			Logger.logInfo("5.0\u4ee5\u4e0a\u53ef\u4ee5\u622a\u5c4f");
			return;
		}
		
		if (isOpen) {
			ScreenshotNotifier.getInstance().startWatching();
		} else {
			ScreenshotNotifier.getInstance().stopWatching();
		}
	}
	
	
	private void initLayers() {
		EyeProtectLayer.getInstance().show();
		ExpandMenuLayer.getInstance();
		FloatIconLayer.getInstance().registerLayer();
		DialogLayer.getInstance().setupLayout();
		
		haveInitLayers = true;
	}
	
	public void ensureLayersReady() {
		// Layers are built once. Without overlay permission nothing is built and haveInitLayers
		// stays false, so a later rebuildFloatViews can still build them.
		if (haveInitLayers)
			return;
		
		if (OverlayLayoutParams.lacksOverlayPermission())
			return;
		
		initLayers();
	}
	
	public void addLayer(ITopView layer) {
		addViewSorted(layer);
	}
	
	public void updateLayer(ITopView layer) {
		updateView(layer);
	}
	
	/**
	 * Removes every overlay window but keeps the ledger, so rebuildFloatViews can add them back.
	 */
	public void releaseFloatViews() {
		hideAll();
	}
	
	/**
	 * Adds the windows back with the window type of the current permission state, and builds the
	 * layers if the permission has only just arrived.
	 */
	public void rebuildFloatViews() {
		showAll();
		ensureLayersReady();
	}
	

	
	public static TopLayerService getInstance() {
		return instance;
	}
	
	public void setLiveState(boolean isLive) {
		// While the float guide is still pending, both flags are left untouched.
		if (shouldShowFloatGuide())
			return;
		
		if (isLive) {
			// Carries the previous run's flag over: if the last run never reached onDestroy,
			// app_is_live is still true, so app_last_is_kill becomes true.
			boolean lastLiveState = DataSave.getDefault().getBooleanOrDefault("app_is_live", false);
			DataSave.getDefault().putBoolean("app_last_is_kill", lastLiveState);
		}
		DataSave.getDefault().putBoolean("app_is_live", isLive);
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			Logger.logBlankInfo();
			instance = this;
			ThemeManager.getInstance().registerPackageReceiver(true);
			ensureLayersReady();
			setScreenshotMode(true);
			setLiveState(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onDestroy() {
		try {
			// Written first so the flag is cleared even if a later step throws into the catch.
			setLiveState(false);
			super.onDestroy();
			Logger.logBlankInfo();
			ThemeManager.getInstance().registerPackageReceiver(false);
			setScreenshotMode(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
