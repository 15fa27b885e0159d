/*
 * Shows a setup screen with a protect-app row and a boot-app row, each opening a system settings
 * page through SettingsLauncher 400 ms after a tap. Which rows appear depends on the ROM reported
 * by RomChecker, decided once in onCreate after initViews has found the rows.
 */
package com.selsavan.point.activity;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseToolbarActivity;

import com.selsavan.point.MyApplication;
import com.evrarel.touchmaster.R;

import device.RomChecker;

import app.media.SettingsLauncher;

import app.util.TouchFeedback;
import app.util.ViewFinder;

public class InitSettingActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Filled by initViews; updateItemVisibility dereferences both, so it must run after.
     */
    private View protectAppLayout;
    private View bootAppLayout;

    /**
     * Both rows start GONE, and each check that matches overrides the ones before it. If
     * isLeEcoRom and isHuaweiRom are both true, the later isHuaweiRom check leaves both
     * rows VISIBLE. If no check matches, both stay GONE.
     */
    private void updateItemVisibility() {
        // Both rows are hidden first, so a device no check matches shows neither row.
        protectAppLayout.setVisibility(View.GONE);
        bootAppLayout.setVisibility(View.GONE);

        if(RomChecker.isXiaomiRom()) {
            protectAppLayout.setVisibility(View.VISIBLE);
            bootAppLayout.setVisibility(View.VISIBLE);
        }

        if(RomChecker.isOppoRom()) {
            protectAppLayout.setVisibility(View.VISIBLE);
            bootAppLayout.setVisibility(View.VISIBLE);
        }

        if(RomChecker.isVivoRom()) {
            protectAppLayout.setVisibility(View.VISIBLE);
            bootAppLayout.setVisibility(View.VISIBLE);
        }

        // LeEco is the only branch that hides the protect row, even if an earlier Xiaomi, Oppo or
        // Vivo match had shown it.
        if(RomChecker.isLeEcoRom()) {
            protectAppLayout.setVisibility(View.GONE);
            bootAppLayout.setVisibility(View.VISIBLE);
        }

        if(RomChecker.isHuaweiRom()) {
            protectAppLayout.setVisibility(View.VISIBLE);
            bootAppLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        protectAppLayout = ViewFinder.findActivityView(this, R.id.layout_protect_app);
        protectAppLayout.setOnClickListener(this);
        TouchFeedback.setTouchEffect(protectAppLayout);

        bootAppLayout = ViewFinder.findActivityView(this, R.id.layout_boot_app);
        bootAppLayout.setOnClickListener(this);
        TouchFeedback.setTouchEffect(bootAppLayout);
    }

    /**
     * Row taps open their settings 400 ms later on the main handler, with this activity as
     * context. Each tap posts its own runnable, so two quick taps open the page twice.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.layout_protect_app:
                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SettingsLauncher.openProtectAppSettings(InitSettingActivity.this);
                    }
                }, 400);
                break;
            case R.id.layout_boot_app:
                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SettingsLauncher.openBootSettings(InitSettingActivity.this);
                    }
                }, 400);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /********** Life Cycle ***********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_setting);

        // initViews must come before updateItemVisibility, which works on the fields it fills.
        initViews();
        updateItemVisibility();
        initToolbarTitle(R.string.init_setting);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
