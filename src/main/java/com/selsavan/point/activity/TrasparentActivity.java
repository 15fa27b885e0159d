/*
 * Hosts an empty full-screen view and closes itself when a finish broadcast arrives. onCreate sets
 * a bare View as content, applies immersive flags to the decor view and registers FinishReceiver;
 * onDestroy unregisters it. finish is overridden, so every close, including the one from the
 * broadcast, fades out.
 */
package com.selsavan.point.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrarel.touchmaster.R;

/**
 * Blank full-screen activity. It finishes when "com.selsavan.point.action.finish" is broadcast, and
 * fades out on close.
 */
public class TrasparentActivity extends Activity {

    private FinishReceiver finishReceiver;

    /**
     * Static, so it can be applied to any activity. Flags are built by API level: below 14 nothing
     * is set, 14 to 15 hide navigation only, 16 to 18 add fullscreen, and 19 and above add
     * immersive sticky; e.g. API 17 gives HIDE_NAVIGATION | FULLSCREEN.
     */
    @TargetApi(19)
    public static void applyImmersiveFlags(Activity activity) {
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        int value = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16) {
            value |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            value |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(value);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, so the transition applies to this close; 0 means no
        // enter animation for the activity revealed underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * On 19 and above it combines the layout flags with immersive sticky; below 19 it uses low
     * profile instead.
     */
    public void hideNavigationBar(View decoreView) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 19) {
            decoreView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            decoreView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        // Translucent bars are requested at every level; on 21 and above they are cleared again
        // and replaced by transparent bar colours that the window draws itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain View as content leaves the window blank.
        setContentView(new View(this));
        applyImmersiveFlags(this);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selsavan.point.action.finish");
        registerReceiver(finishReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(finishReceiver);
    }

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent that matches the filter finishes the activity through the overridden
            // finish, so it fades out.
            finish();
        }
    }





}
