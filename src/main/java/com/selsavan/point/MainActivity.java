/*
 * Runs the main settings screen. It shows two persistent toggles (dots and hide-in-full-screen),
 * opens the theme, notification-filter, QR and init-setting screens, and steers the user toward
 * the overlay and notification-access permissions. Most checks are posted to the application's
 * main handler with short delays from onCreate and onResume, so they run after the lifecycle call
 * returns. Each permission prompt is gated by a one-time flag in DataSave, and the overlay prompt
 * also by floatPermissionRequested, so dialogs do not stack. A private receiver, registered in
 * onCreate and unregistered in onDestroy, lets other components refresh the full-screen toggle or
 * close the app.
 */
package com.selsavan.point;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.activity.BaseToolbarActivity;
import app.compat.OverlayPermission;
import app.dialog.MessageDialog;
import app.media.SettingsLauncher;
import app.media.ThemeListLoader;
import app.theme.ThemeManager;
import app.util.OverlayLayoutParams;
import app.util.ProcessUtils;
import app.util.ReflectionHelper;
import app.util.SocialLinks;
import app.util.TaskExecutor;
import app.util.VersionUtils;
import app.util.TouchFeedback;
import app.util.ViewFinder;

import common.AppUtils;

import com.selsavan.point.activity.AboutUsActivity;
import com.selsavan.point.activity.FloatGuideActivity;
import com.selsavan.point.activity.InitSettingActivity;
import com.selsavan.point.activity.NotificationFilterActivity;
import com.selsavan.point.activity.QRcodeTextActivity;
import com.selsavan.point.activity.ThemeListActivity;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.FloatIconLayer;
import com.evrarel.touchmaster.R;

import permission.AccessibilityChecker;
import permission.PermissionHelper;

public class MainActivity extends BaseToolbarActivity implements View.OnClickListener {

    // Icon of the dots toggle
    private ImageView dotsToggleIcon;
    // Icon of the hide-in-full-screen toggle
    private ImageView hideFullScreenIcon;
    // Whether the overlay permission dialog is showing
    private boolean floatPermissionRequested;

    /**
     * Refreshes the hide-full-screen toggle or closes the app on request.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing false only redraws the icon from the stored setting and never toggles it.
            if ("update_hide_full".equals(intent.getAction())) {
                updateHideFullScreen(false);
            }
            if ("finish_self".equals(intent.getAction())) {
                finish();
                ProcessUtils.killApp();
            }
        }
    };


    /**
     * Posted with a 100 ms delay by refreshLayerDelayed, which both onResume and openFloatGuide
     * call.
     */
    class CheckPermissionTask implements Runnable{
        @Override
        public void run() {
            OverlayLayoutParams.syncPermissionState();
        }
    }

    /**
     * Asks for notification access if the app was killed last time and the version is unchanged.
     */
    class CheckKilledRestartTask implements Runnable{
        @Override
        public void run() {
            DataSave dataSave = DataSave.getDefault();
            // A missing key reads as false, so the notification-access prompt is considered only
            // when the flag was explicitly stored as true.
            boolean isKilled = dataSave.getBooleanOrDefault("app_last_is_kill", false);
            if (isKilled) {
                boolean versionUnchanged = true;
                try {
                    String packageName = MyApplication.getInstance().getPackageName();
                    PackageInfo packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
                    int code = DataSave.getDefault().getInt("key_version_code");
                    // A saved code of 0 or less counts as unchanged, so the prompt is still
                    // offered. Saved 5 with installed 6 marks a change and skips it; in that case
                    // savedCode < versionCode also holds, so OpenUpdateInfoTask shows its update
                    // notes instead.
                    if (code > 0 && code!= packageInfo.versionCode){
                        versionUnchanged = false;
                    }
                } catch (Exception e) {
                    // If the lookup fails, versionUnchanged stays true and the prompt is still offered.
                    e.printStackTrace();
                }
                if (versionUnchanged) {
                    checkNotificationPermission();
                }
            }
        }
    }

    /**
     * Offers once to open the notification access settings.
     */
    class CheckNotification implements Runnable{
        @Override
        public void run() {
            // initViews hides the notification row below API 18, which matches this early return.
            if (VersionUtils.isBelowApi18()) {
                return;
            }
            if (AccessibilityChecker.isServiceEnabled(MainActivity.this)) return;
            // Waits until the overlay permission is held, so the overlay prompt always comes
            // before this one.
            if (OverlayLayoutParams.lacksOverlayPermission()) {
                return;
            }

            DataSave dataSave = DataSave.getDefault();
            boolean shouldOpenNotificationPermission = dataSave.getBooleanOrDefault("should_open_notification_permission", true);
            if (!shouldOpenNotificationPermission) {
                return;
            }

            // The flag is cleared before the dialog is even posted, so the offer is made at most
            // once, even if the user cancels it.
            DataSave.getDefault().putBoolean("should_open_notification_permission", false);
            // CheckNotification itself runs through TaskExecutor, so the dialog is posted back to
            // the application's main handler, 500 ms later.
            MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String notification = getString(R.string.tip_notification_access);
                    String message = getString(R.string.str_avoid_be_killed, notification);
                    new MessageDialog(MainActivity.this)
                            .setMessage(message)
                            .setCancelable(false)
                            .setNegativeButtonResource(R.string.grant, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Grant opens the settings through
                                    // AccessibilityChecker.openSettings; cancel has no listener
                                    // and only closes the dialog.
                                    AccessibilityChecker.openSettings(MyApplication.getInstance());
                                }
                            })
                            .setPositiveButtonResource(android.R.string.cancel, null)
                            .show();
                }
            }, 500);

        }
    }

    /**
     * Makes sure the overlay permission is granted, asking for it otherwise.
     *
     * @return true if the layers could be started
     */
    private boolean ensureOverlayLayer(boolean forcedShow ){
        // Before API 23 the OverlayPermission check runs first and, on failure, offers the
        // settings route. On every version, PermissionHelper.isGranted must also pass, and its
        // failure offers the helper route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!OverlayPermission.canDrawWindow(this)) {
                showPermissionDialog(false, forcedShow);
                return false;
            }
        }
        if (!PermissionHelper.isGranted(MyApplication.getInstance())) {
            showPermissionDialog(true, forcedShow);
            return false;
        }
        // Layers are started only after both checks pass; the callers in this class ignore the
        // boolean result.
        TopLayerService.getInstance().ensureLayersReady();
        return true;
    }

    /**
     * Sets the dots icon from the saved setting and the overlay permission.
     */
    class SwitchActionTask implements Runnable{
        @Override
        public void run() {
            // Unlike updateDotsToggle, this shows the open icon only when both the saved setting
            // (default true) and the overlay permission hold. A missing permission therefore shows
            // closed without changing the stored setting.
            if (DataSave.getDefault().getBooleanOrDefault("setting_dots_open", true) && !OverlayLayoutParams.lacksOverlayPermission()) {
                dotsToggleIcon.setImageResource(R.drawable.ic_main_open);
            } else {
                dotsToggleIcon.setImageResource(R.drawable.ic_main_close);
            }
        }
    }

    /**
     * Shows the update notes once after the version code has grown.
     */
    class OpenUpdateInfoTask implements Runnable {
        Activity activity;

        /**
         * Holds the activity so that the package lookup and the delayed dialog both use it.
         */
        public OpenUpdateInfoTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                int savedCode = DataSave.getDefault().getInt("key_version_code");
                // Trace: saved 3 and installed 4 shows the notes and stores 4. The next resume
                // compares 4 < 4 and stays silent.
                if (savedCode < packageInfo.versionCode) {
                    // Returning before the code is saved keeps the notes pending, so they show on
                    // a later resume once the overlay permission is granted.
                    if (OverlayLayoutParams.lacksOverlayPermission()) {
                        return;
                    }
                    MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog messageDialog = new MessageDialog(activity);
                            messageDialog.setTitleResource(R.string.domo_update_title)
                                    .setMessageResource(R.string.app_introduce)
                                    .setNegativeButtonResource(android.R.string.ok, null)
                                    .setCancelable(false)
                                    .show();
                        }
                    }, 500);

                    // Stored right after posting rather than when the dialog closes, so the
                    // repeated onResume calls to checkAppUpdate do not post a second dialog.
                    DataSave.getDefault().putInt("key_version_code", packageInfo.versionCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the dialog asking for the overlay permission.
     * @param useHelper true to request it through the permission helper, false to open the settings
     * @param forcedShow show even if the dialog was already offered once
     */
    private void showPermissionDialog(boolean useHelper, boolean forcedShow) {
Log.e("TAG", "1111");
        // With forcedShow false, the one-time flag is read and cleared here, before the
        // in-progress check, so later automatic calls return early. Clicks pass true and bypass
        // the flag.
        if (!forcedShow) {
            if (!DataSave.getDefault().getBooleanOrDefault("should_open_float_permission", true)) {
                return;
            }
            DataSave.getDefault().putBoolean("should_open_float_permission", false);
        }

        // Stops a second dialog while one is open. Both buttons reset the field, so a later
        // request can show the dialog again.
        if (floatPermissionRequested) {
            return;
        }

        this.floatPermissionRequested = true;
        Log.e("TAG", "2222");
        String permission = getString(R.string.tip_float_permission);
        String message = getString(R.string.grant_permission, permission);
        new MessageDialog(this)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButtonResource(R.string.grant, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        floatPermissionRequested = false;
                        // useHelper is true when PermissionHelper.isGranted failed in
                        // ensureOverlayLayer, and false when the pre-API-23 OverlayPermission
                        // check failed.
                        if (useHelper) {
                            PermissionHelper.getRequester().requestOverlay(MainActivity.this);
                        } else {
                            SettingsLauncher.openSettings(MainActivity.this);
                        }
                    }
                })
                .setPositiveButtonResource(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        floatPermissionRequested = false;
                    }
                }).show();
    }

    private void initViews() {
        // Calling updateDotsToggle with false only reads the stored setting, sets the icon and
        // applies the setting to FloatIconLayer.
        dotsToggleIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_toogle_dots);
        updateDotsToggle(dotsToggleIcon, false);
        View dotsLayer = ViewFinder.findActivityView(this, R.id.layout_toogle_dots);
        TouchFeedback.checkView(dotsLayer);
        dotsLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, a click only asks for it (forcedShow true) and leaves
                // the dots setting unchanged.
                if (OverlayLayoutParams.lacksOverlayPermission()) {
                    ensureOverlayLayer(true);
                } else {
                    updateDotsToggle(dotsToggleIcon, true);
                }
            }
        });

        hideFullScreenIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_toogle_hide_full_screen);
        View hideFullScreenLayer = ViewFinder.findActivityView(this, R.id.layout_toogle_hide_full_screen);
        TouchFeedback.checkView(hideFullScreenLayer);
        hideFullScreenLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHideFullScreen(true);
            }
        });

        View changeThemeLayer = ViewFinder.findActivityView(this, R.id.layout_change_theme);
        TouchFeedback.checkView(changeThemeLayer);
        changeThemeLayer.setOnClickListener(this);

        View notificationLayer = ViewFinder.findActivityView(this, R.id.layout_filter_notification);
        // Below API 18 both the row and its divider are hidden, and no click listener is attached.
        if (VersionUtils.isBelowApi18()) {
            View notificationLine = ViewFinder.findActivityView(this, R.id.divider_line_filter_notification);
            notificationLine.setVisibility(View.GONE);
            notificationLayer.setVisibility(View.GONE);
        } else {
            TouchFeedback.checkView(notificationLayer);
            notificationLayer.setOnClickListener(this);
        }

        View qrCodeLayer = ViewFinder.findActivityView(this, R.id.layout_qr_code);
        TouchFeedback.checkView(qrCodeLayer);
        qrCodeLayer.setOnClickListener(this);
        View initSettingLayer = ViewFinder.findActivityView(this, R.id.layout_init_setting);
        TouchFeedback.checkView(initSettingLayer);
        initSettingLayer.setOnClickListener(this);
        View divider = ViewFinder.findActivityView(this, R.id.divider_line_init_setting);
        // The row and its divider are shown only when SettingsLauncher.isAvailable returns true;
        // otherwise both are removed from layout.
        if (SettingsLauncher.isAvailable(this)) {
            initSettingLayer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            initSettingLayer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * @param isReg true to register the receiver, false to unregister it
     */
    private void setScreenReceiver(boolean isReg) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch swallows that and any other failure, so lifecycle calls here cannot crash the
        // screen.
        try {
            if (isReg) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("update_hide_full");
                filter.addAction("finish_self");
                registerReceiver(screenReceiver, filter);
            } else {
                unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAppServices() {
        MyApplication.getInstance().initServices();
    }

    private void initThemeManager() {
        ThemeManager.getInstance().sendDisableBroadcast();
    }

    /**
     * Shows the dots setting and, when clicked, toggles it.
     *
     * @param dotsToogle icon to update
     * @param clicked true to toggle the setting first
     */
    private void updateDotsToggle(ImageView dotsToogle, boolean clicked) {
        // The setting defaults to true, so the dots show as open until the user turns them off.
        boolean dotsOpen = DataSave.getDefault().getBooleanOrDefault("setting_dots_open", true);


        if (clicked) {
            dotsOpen = !dotsOpen;
            DataSave.getDefault().putBoolean("setting_dots_open", dotsOpen);
        }

        if (dotsOpen) {
            dotsToogle.setImageResource(R.drawable.ic_main_open);
            FloatIconLayer.getInstance().setIconShown(true);
            // Broadcasts only on a click that turns the dots on, not on the initial display and
            // not when turning them off.
            if (clicked) {
                sendBroadcast(new Intent("update_all_notifications"));
            }
        } else {
            dotsToogle.setImageResource(R.drawable.ic_main_close);
            FloatIconLayer.getInstance().setIconShown(false);
        }
    }

    /**
     * Shows the hide-in-full-screen setting and, when clicked, toggles it.
     * @param clicked true when called from a click
     */
    private void updateHideFullScreen(boolean clicked) {
        if (clicked) {
            // Without the permission, a click stores true and requests the permission, leaving the
            // icon as it was. If the permission is still missing on the next non-click call, for
            // example from onResume, that branch resets the setting to false.
            if (!OverlayLayoutParams.hasOverlayPermission()) {
                DataSave.getDefault().putBoolean("setting_hide_full_screen", true);
                ensureOverlayLayer(true);
            } else {
                // Defaults to false; a click flips the stored value and sets the icon to match.
                if (DataSave.getDefault().getBooleanOrDefault("setting_hide_full_screen", false)) {
                    hideFullScreenIcon.setImageResource(R.drawable.ic_main_close);
                    DataSave.getDefault().putBoolean("setting_hide_full_screen", false);
                } else {
                    hideFullScreenIcon.setImageResource(R.drawable.ic_main_open);
                    DataSave.getDefault().putBoolean("setting_hide_full_screen", true);
                }
            }
        } else {
            // The display path forces the setting off while the permission is missing, so the icon
            // never shows open without it.
            if (!OverlayLayoutParams.hasOverlayPermission()) {
                DataSave.getDefault().putBoolean("setting_hide_full_screen", false);
            }
            if (DataSave.getDefault().getBooleanOrDefault("setting_hide_full_screen", false)) {
                hideFullScreenIcon.setImageResource(R.drawable.ic_main_open);
            } else {
                hideFullScreenIcon.setImageResource(R.drawable.ic_main_close);
            }
        }

    }

    private void checkAppUpdate() {
        // Runs 500 ms later on the main handler, after the 100 ms layer refresh that onResume
        // posts just before it.
        MyApplication.getInstance().mainHandler.postDelayed(new OpenUpdateInfoTask(this), 500);
    }

    private void refreshLayerDelayed() {
        MyApplication.getInstance().mainHandler.postDelayed(new CheckPermissionTask(), 100);
    }

    private void checkKilledRestart() {
        MyApplication.getInstance().mainHandler.postDelayed(new CheckKilledRestartTask(), 200);
    }

    /**
     * Saves whether the overlay permission is held and asks for it if it is missing.
     */
    private void refreshFloatPermissionState() {
        // Stored immediately, before the delayed check, so the saved value reflects the state when
        // the screen was created.
        boolean hasPermission = OverlayLayoutParams.hasOverlayPermission();
        DataSave.getDefault().putBoolean("last_has_float_permission", hasPermission);
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-checked inside the runnable because the permission can change during the 200
                // ms. forcedShow false makes this prompt respect the one-time flag.
                if (OverlayLayoutParams.lacksOverlayPermission()) {
                    ensureOverlayLayer(false);
                }
            }
        }, 200);
    }

    /**
     * The first run opens the float guide in place of this screen; its go-main button opens this
     * screen again. The guide plays on the float icon, so it waits for the overlay permission.
     *
     * @return true if the guide was opened
     */
    private boolean openFloatGuide() {
        // The flag defaults to true, so the guide opens on any resume where the flag has not been
        // stored as false and the overlay permission is held.
        if (!DataSave.getDefault().getBooleanOrDefault("should_show_float_guide", true)
                || OverlayLayoutParams.lacksOverlayPermission()) {
            return false;
        }
        // Brings the layers up when the permission was granted while this screen was away.
        refreshLayerDelayed();
        startActivity(new Intent(this, FloatGuideActivity.class));
        // finish() after starting the guide removes this screen. Returning true makes onResume
        // skip its remaining refresh steps.
        finish();
        return true;
    }

    private void checkNotificationPermission() {
        TaskExecutor.getInstance().execute(new CheckNotification());
    }

    private void refreshDotsIcon() {
        MyApplication.getInstance().mainHandler.postDelayed(new SwitchActionTask(), 500);
    }

    /**
     * Applies a theme passed in the launching intent, or asks to update the app if the theme
     * needs a newer version.
     */
    private void handleThemeIntent(){

        Intent intent = getIntent();
        if (intent != null) {
            // A missing version extra reads as 0, which never exceeds the app's version code, so a
            // theme sent without it is applied directly.
            int code = intent.getIntExtra("com.evrarel.touchmaster.EXTRA_POINT_VERSION", 0);
            String themePkgName = intent.getStringExtra("com.evrarel.touchmaster.EXTRA_THEME_PKGNAME");
            String themeName = intent.getStringExtra("com.evrarel.touchmaster.EXTRA_THEME_APPNAME");

            String themes = ThemeListLoader.getInstance().readCachedList();

            // Membership is tested with String.contains on the cached list text, not by parsing
            // its entries. An empty cache or an empty package name skips theme handling.
            if (!TextUtils.isEmpty(themePkgName)
                    &&!TextUtils.isEmpty(themes)
                    && themes.contains(themePkgName)){

                // Trace: a theme that needs 12 on an app at 10 shows a dialog whose OK opens the
                // market for this app. At 10 or below, the theme is set with a null second
                // argument.
                if (code > VersionUtils.getAppVersionCode()) {
                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessageResource(R.string.tip_themes_need_update_main)
                            .setNegativeButtonResource(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThemeManager.getInstance().openMarket(MainActivity.this, getPackageName());
                                }
                            })
                            .setPositiveButtonResource(android.R.string.cancel, null)
                            .show();
                } else {
                    ThemeManager.getInstance().setTheme(themePkgName, null);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatch waits 500 ms. v is final so the runnable can read its id later, and ids not
        // listed do nothing.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.layout_change_theme:
                        startActivity(new Intent(MainActivity.this, ThemeListActivity.class));
                        break;
                    case R.id.layout_filter_notification:
                        startActivity(new Intent(MainActivity.this, NotificationFilterActivity.class));
                        break;
                    case R.id.layout_qr_code:
                        startActivity(new Intent(MainActivity.this, QRcodeTextActivity.class));
                        break;
                    case R.id.layout_init_setting:
                        startActivity(new Intent(MainActivity.this, InitSettingActivity.class));
                        break;
                }
            }
        }, 500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs first because the receiver and the toggle updates use the icon fields it
        // assigns. The receiver is registered last, after those fields exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        initToolbar();
        handleThemeIntent();
        initThemeManager();
        initAppServices();
        // The permission and killed-restart checks are both posted with 200 ms delays, so they run
        // after onCreate returns.
        refreshFloatPermissionState();
        checkKilledRestart();
        setScreenReceiver(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (SocialLinks.isGooglePlusOnly()) {
            getMenuInflater().inflate(R.menu.menu_main2, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        setScreenReceiver(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_google_plus:
                SocialLinks.openGooglePlusCommunity();
                break;
            case R.id.action_facebook:
                SocialLinks.openFacebookPage();
                break;
            case R.id.action_like:
                SocialLinks.openAppInStore();
                break;
            case R.id.action_share:
                SocialLinks.openAppRating();
                break;
            case R.id.action_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.action_help: {
                String url = "https://help.example/";
                AppUtils.openUrl(this, url);
                break;
            }
            default:
                break;
        }

        // Every handled item still falls through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The exact class comparison excludes subclasses of MenuBuilder.
        // setOptionalIconsVisible(true) is called by reflection so item icons show in the overflow
        // menu.
        if (menu != null && menu.getClass() == MenuBuilder.class) {
            ReflectionHelper.invokeMethod(menu, "setOptionalIconsVisible", new Class[]{boolean.class}, new Object[]{true});
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the guide opened, this screen is already finishing, so the refresh steps below are
        // skipped.
        if (openFloatGuide()) {
            return;
        }
        // The dots icon refreshes after 500 ms, the layer sync after 100 ms and the update notes
        // after 500 ms; the hide-full-screen icon is refreshed at once.
        refreshDotsIcon();
        updateHideFullScreen(false);
        refreshLayerDelayed();
        checkAppUpdate();
    }
}
