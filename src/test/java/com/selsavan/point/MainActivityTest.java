/*
 * Covers MainActivity's rows, toggles and options menu, and the overlay dialogs it raises; it also
 * offers helpers that other tests reuse. main builds the activity after the guide is skipped, the
 * overlay permission granted and the top layer started. window finds a shown overlay by text
 * prefix, and await polls until one appears. Most tests start through Host.start and then read
 * DataSave keys, started intents and sent broadcasts. Update tests set the installed versionCode
 * in the shadow package manager and the stored key_version_code. From these two values the app
 * decides whether the what's-new and notification prompts show.
 */
package com.selsavan.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.evrarel.touchmaster.R;
import com.selsavan.point.activity.AboutUsActivity;
import com.selsavan.point.activity.FloatGuideActivity;
import com.selsavan.point.activity.GuideActivity;
import com.selsavan.point.activity.InitSettingActivity;
import com.selsavan.point.activity.NotificationFilterActivity;
import com.selsavan.point.activity.QRcodeTextActivity;
import com.selsavan.point.activity.ThemeListActivity;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.layer.PermissionGuideLayer;

import app.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host.Case {

    /**
     * Each text is matched as a prefix, so only the start of each dialog message is kept.
     */
    private static final String ASK_OVERLAY = "Please grant the permission \"Display over other apps\".";
    private static final String ASK_NOTIFICATION = "Grant \"Notification access\"";
    private static final String WHATS_NEW = "What's new";

    /** The main screen of a program whose first-run guide is done, started by the intent. */
    public static Activity main(Intent intent) throws Exception {
        // The order matters: the guide is skipped, the overlay permission granted and the top
        // layer started before the activity's setup runs.
        Host.skipGuide();
        Host.grantOverlay();
        Host.startTopLayer();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The shown overlay window (a MessageDialog) with a text that starts so, or null. */
    public static View window(String text) {
        // Scans every overlay window and every text in it, returning the first window with a text
        // that starts with the given prefix, or null if none does.
        for (View window : Host.overlayWindows()) {
            for (String shown : Host.texts(window)) {
                if (shown.startsWith(text)) {
                    return window;
                }
            }
        }
        return null;
    }

    /** Waits for the shown overlay window with a text that starts so, while background tasks post to the main looper. */
    public static View await(String text) throws Exception {
        // The lookup runs once to decide when to stop waiting and once more to return the window.
        Panel.waitFor(() -> window(text) != null);
        return window(text);
    }

    private static void press(View window, int button) throws Exception {
        window.findViewById(button).performClick();
        // Gives a second of idle time so the dialog can close and any activity it starts gets
        // queued.
        Panel.idle(1000);
    }

    private static Intent nextStarted() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static void installedVersion(int code) {
        // Edits the app's own PackageInfo in place, so any later read of the installed versionCode
        // sees the new value.
        PackageInfo info = shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName());
        info.versionCode = code;
    }

    /** A theme app in the cached theme list, installed. */
    public static void installTheme() throws Exception {
        File dir = new File(Host.app().getFilesDir(), "evrarel");
        dir.mkdirs();
        // Writes the cached theme list that the app reads, whose skin array names only the green
        // theme package.
        Files.write(new File(dir, "theme_list.txt").toPath(), "{\"skin\":[{\"pkgName\":\"org.example.theme.green\"}]}".getBytes());
        PackageInfo theme = new PackageInfo();
        theme.packageName = "org.example.theme.green";
        // The package manager knows only the package name, which is enough for the app to find
        // that the theme is installed.
        shadowOf(Host.app().getPackageManager()).installPackage(theme);
    }

    private static Activity mainWithTheme(int version) throws Exception {
        installTheme();
        // The version extra decides the case: 1 gets the theme applied, while 2 gets the update
        // prompt instead, as the tests below show.
        Activity activity = main(new Intent(Host.app(), MainActivity.class)
                .putExtra("com.evrarel.touchmaster.EXTRA_POINT_VERSION", version)
                .putExtra("com.evrarel.touchmaster.EXTRA_THEME_PKGNAME", "org.example.theme.green"));
        Panel.idle(500);
        return activity;
    }

    @Test
    public void dotsToggleHidesAndShowsTheIcon() throws Exception {
        Activity activity = Host.start();
        View icon = FloatIconLayer.getInstance().getView();
        assertTrue(icon.isShown());

        activity.findViewById(R.id.layout_toogle_dots).performClick();
        // Each default is the opposite of the value expected, so a missing key fails the check
        // instead of passing by chance.
        assertFalse(DataSave.getDefault().getBooleanOrDefault("setting_dots_open", true));
        assertFalse(icon.isShown());

        activity.findViewById(R.id.layout_toogle_dots).performClick();
        assertTrue(DataSave.getDefault().getBooleanOrDefault("setting_dots_open", false));
        assertTrue(icon.isShown());
        // Turning the dots back on must end with the update_all_notifications broadcast.
        Intent last = shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1);
        assertEquals("update_all_notifications", last.getAction());
    }

    @Test
    public void hideFullScreenToggleFlipsTheSetting() throws Exception {
        Activity activity = Host.start();
        activity.findViewById(R.id.layout_toogle_hide_full_screen).performClick();
        assertTrue(DataSave.getDefault().getBooleanOrDefault("setting_hide_full_screen", false));
        activity.findViewById(R.id.layout_toogle_hide_full_screen).performClick();
        assertFalse(DataSave.getDefault().getBooleanOrDefault("setting_hide_full_screen", true));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // With this manufacturer the init-setting row is shown;
        // initRowIsHiddenWithoutVendorScreens checks that the row is hidden without it.
        ShadowBuild.setManufacturer("HUAWEI");
        Activity activity = Host.start();
        // rows and screens are parallel arrays: the row at each index must open the screen at the
        // same index.
        int[] rows = {R.id.layout_change_theme, R.id.layout_filter_notification, R.id.layout_qr_code, R.id.layout_init_setting};
        Class<?>[] screens = {ThemeListActivity.class, NotificationFilterActivity.class, QRcodeTextActivity.class, InitSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(activity.findViewById(rows[i]).isShown());
            activity.findViewById(rows[i]).performClick();
            Panel.idle(500);
            // nextStarted removes the intent it returns, so each pass reads only the start caused
            // by its own click.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void initRowIsHiddenWithoutVendorScreens() throws Exception {
        Activity activity = Host.start();
        assertFalse(activity.findViewById(R.id.layout_init_setting).isShown());
        assertFalse(activity.findViewById(R.id.divider_line_init_setting).isShown());
    }

    @Test
    public void optionsMenuShowsIconsAndOpensItsPages() throws Exception {
        Activity activity = Host.start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // When that package is not installed, this item is missing from the menu.
        assertNull(menu.findItem(R.id.action_google_plus));
        assertTrue(((MenuItemImpl) menu.findItem(R.id.action_about_us)).shouldShowIcon());
        shadowOf(activity).clickMenuItem(R.id.action_about_us);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // Each click is checked against its own queued intent, in click order; like and share open
        // the same store page.
        assertEquals("https://help.example/", nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_facebook);
        assertEquals("https://facebook.example/vendorapp/", nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertEquals("market://details?id=com.evrarel.touchmaster", nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals("market://details?id=com.evrarel.touchmaster", nextStarted().getDataString());
    }

    @Test
    public void googlePlusMenuWhenOnlyGooglePlusIsInstalled() throws Exception {
        // Installing this package changes which social item the menu holds, as the next test
        // checks.
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        shadowOf(Host.app().getPackageManager()).installPackage(plus);
        Activity activity = Host.start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.action_facebook));
        shadowOf(activity).clickMenuItem(R.id.action_google_plus);
        assertEquals("https://plus.example/communities/vendorapp", nextStarted().getDataString());
    }

    @Test
    public void overlayPermissionDialogOpensTheSettingsWithAGuideOnceUnlessForced() throws Exception {
        Host.skipGuide();
        // The overlay permission is not granted here, so the start raises the overlay request
        // dialog.
        Activity activity = Host.startActivity(null);
        Panel.idle(500);
        View dialog = window(ASK_OVERLAY);
        assertNotNull(dialog);
        dialog.findViewById(R.id.negativeButton).performClick();
        // The settings intent is started after the click has returned, so the test polls for it.
        Panel.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        // No guide yet after 750 ms, but one after a further 100 ms, so the guide opens at some
        // point in that window after the settings screen.
        Panel.idle(750);
        assertNull(nextStarted());
        Panel.idle(100);
        Intent started = nextStarted();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
        // One tap on the guide's content finishes it.
        guide.findViewById(android.R.id.content).performClick();
        assertTrue(guide.isFinishing());

        // Starting again does not ask a second time: the dialog shows once.
        Host.startActivity(null);
        Panel.idle(500);
        assertNull(window(ASK_OVERLAY));

        // Tapping the dots toggle without the permission forces the dialog back; the setting is
        // left on rather than turned off.
        activity.findViewById(R.id.layout_toogle_dots).performClick();
        Panel.idle(500);
        assertNotNull(window(ASK_OVERLAY));
        assertTrue(DataSave.getDefault().getBooleanOrDefault("setting_dots_open", true));
    }

    @Test
    public void theGuideAskedForBeforeTheOverlayServiceRunsShowsOnceItRuns() throws Exception {
        Host.grantOverlay();
        // This call is made before the top layer is running; after the layer starts, a second call
        // must attach the guide view.
        PermissionGuideLayer.getInstance().showAfterDelay();
        Panel.idle(900);
        Host.startTopLayer();
        PermissionGuideLayer.getInstance().showAfterDelay();
        Panel.idle(900);
        assertTrue(PermissionGuideLayer.getInstance().getView().isAttachedToWindow());
    }

    @Test
    public void overlayGrantedLaterBringsTheLayersUpAndTheFirstRunGuide() throws Exception {
        Host.startTopLayer();
        // Built without the overlay permission, so the float icon is not attached yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Panel.idle(500);
        assertFalse(FloatIconLayer.getInstance().getView().isAttachedToWindow());

        // Stopping and then restarting the same activity after the grant mimics the user coming
        // back from the settings screen.
        controller.pause().stop();
        Host.grantOverlay();
        controller.restart().resume();
        Panel.idle(500);
        assertTrue(FloatIconLayer.getInstance().getView().isAttachedToWindow());
        assertEquals(FloatGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void themeInTheLaunchingIntentIsApplied() throws Exception {
        mainWithTheme(1);
        assertEquals("org.example.theme.green", ThemeManager.getInstance().getCurrentPackage());
    }

    @Test
    public void themeForANewerAppAsksToUpdate() throws Exception {
        // Version 2 is above what the app accepts, so the update dialog shows. Its negative button
        // opens the app's store page, and the theme is not applied.
        mainWithTheme(2);
        press(window("This theme needs a newer version"), R.id.negativeButton);
        assertEquals("market://details?id=com.evrarel.touchmaster", nextStarted().getDataString());
        assertEquals("com.evrarel.touchmaster", ThemeManager.getInstance().getCurrentPackage());
    }

    @Test
    public void broadcastsRefreshTheHideToggleAndCloseTheApp() throws Exception {
        Activity activity = Host.start();
        // The setting is changed after the start, so only the update_hide_full broadcast can
        // refresh the icon.
        DataSave.getDefault().putBoolean("setting_hide_full_screen", true);
        Host.app().sendBroadcast(new Intent("update_hide_full"));
        Host.idle();
        ImageView hide = activity.findViewById(R.id.iv_toogle_hide_full_screen);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.ic_main_open, shadowOf(hide.getDrawable()).getCreatedFromResId());

        // The current manager is kept and restored in finally, so later tests run with it
        // unchanged.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes except exit. checkExit throws, so System.exit stops
            // the broadcast handling instead of ending the JVM.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Host.app().sendBroadcast(new Intent("finish_self"));
            Host.idle();
        } catch (SecurityException e) {
            // The app exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        // Whether or not the exit was reached, the activity must already be finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationAccessIsOfferedOnceAfterAKill() throws Exception {
        // app_is_live set to true makes this start look like the first after the process was
        // killed, which raises the notification-access prompt.
        DataSave.getDefault().putBoolean("app_is_live", true);
        Host.start();
        press(await(ASK_NOTIFICATION), R.id.negativeButton);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());

        // Clearing the singletons makes the next start behave like a fresh process; the prompt
        // must not come back.
        Host.resetSingletons();
        Host.start();
        Panel.idle(1500);
        assertNull(window(ASK_NOTIFICATION));
    }

    @Test
    public void killPromptWaitsOneStartAfterAnUpdate() throws Exception {
        // Installed version 5 against stored 4 looks like an update. The first start skips the
        // prompt and stores 5, and the start after that raises it.
        installedVersion(5);
        DataSave.getDefault().putInt("key_version_code", 4);
        DataSave.getDefault().putBoolean("app_is_live", true);
        Host.start();
        Panel.idle(1500);
        assertNull(window(ASK_NOTIFICATION));
        assertEquals(5, DataSave.getDefault().getInt("key_version_code"));

        Host.resetSingletons();
        Host.start();
        assertNotNull(await(ASK_NOTIFICATION));
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() throws Exception {
        Host.start();
        Panel.idle(1500);
        // On a first start the what's-new dialog shows. Pressing its button closes it and stores
        // the current version, 1 here.
        press(window(WHATS_NEW), R.id.negativeButton);
        assertNull(window(WHATS_NEW));
        assertEquals(1, DataSave.getDefault().getInt("key_version_code"));

        Host.startActivity(null);
        Panel.idle(1500);
        assertNull(window(WHATS_NEW));
    }

    @Test
    public void whatsNewWaitsForTheOverlayAndANewerVersion() throws Exception {
        // Equal versions show nothing. After the stored version is set back to 4 and the overlay
        // permission removed, still nothing shows. The stored version stays 4, so the update is
        // still pending.
        installedVersion(5);
        DataSave.getDefault().putInt("key_version_code", 5);
        Host.start();
        Panel.idle(1500);
        assertNull(window(WHATS_NEW));

        DataSave.getDefault().putInt("key_version_code", 4);
        ShadowSettings.setCanDrawOverlays(false);
        Host.startActivity(null);
        Panel.idle(1500);
        assertNull(window(WHATS_NEW));
        assertEquals(4, DataSave.getDefault().getInt("key_version_code"));
    }
}
