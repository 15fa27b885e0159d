/*
 * Shows a settings screen: onCreate sets the layout, reads the "app_setting_type" string extra
 * from the launching intent into settingType, then begins a transaction on the support fragment
 * manager.
 */
package com.selsavan.point.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.evrarel.touchmaster.R;

/**
 * 应用设置页面
 */
public class AppSettingActivity extends BaseActivity {

	private String settingType;
	
	private void loadSettingType() {
		Intent intent = getIntent();
		// getStringExtra returns null when the intent has no such extra, so settingType may be
		// null.
		settingType = intent.getStringExtra("app_setting_type");
	}
	
	private void beginFragmentTransaction() {
		FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti_filter);
        
        loadSettingType();
        beginFragmentTransaction();
    }
}
