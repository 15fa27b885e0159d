/*
 * Sends the startup-theme broadcast, with a version extra, to the app's own package. When the app
 * is already started and the version is 1, the theme is applied at once. With version 2 and no
 * prior start, the broadcast is handed on as an activity start that reaches MainActivity with the
 * same extras.
 */
package com.selsavan.point;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.theme.ThemeManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstalledReceiverTest extends Host.Case {

    /**
     * The intent is limited to the app's package with setPackage, so only the app's own receiver
     * gets it, and it carries the version and theme package extras.
     */
    private static Intent startup(int version) {
        return new Intent("com.evrarel.touchmaster.ACTION_STARTUP_THEME")
                .setPackage("com.evrarel.touchmaster")
                .putExtra("com.evrarel.touchmaster.EXTRA_POINT_VERSION", version)
                .putExtra("com.evrarel.touchmaster.EXTRA_THEME_PKGNAME", "org.example.theme.green");
    }

    @Test
    public void startupThemeIsApplied() throws Exception {
        // The theme package must be installed first, or there is nothing for the broadcast to
        // switch to.
        MainActivityTest.installTheme();
        Host.start();
        Host.app().sendBroadcast(startup(1));
        Host.idle();
        assertEquals("org.example.theme.green", ThemeManager.getInstance().getCurrentPackage());
    }

    @Test
    public void themeForANewerAppIsHandedToTheMainScreen() throws Exception {
        MainActivityTest.installTheme();
        // Host.start() is not called here, and the version is 2; the receiver queues an activity
        // start instead of applying the theme.
        Host.app().sendBroadcast(startup(2));
        Host.idle();
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        // The started intent resolves to an activity alias, so the check reads targetActivity
        // rather than the component name.
        ResolveInfo alias = Host.app().getPackageManager().resolveActivity(open, 0);
        assertEquals(MainActivity.class.getName(), alias.activityInfo.targetActivity);
        assertEquals(2, open.getIntExtra("com.evrarel.touchmaster.EXTRA_POINT_VERSION", 0));
        assertEquals("org.example.theme.green", open.getStringExtra("com.evrarel.touchmaster.EXTRA_THEME_PKGNAME"));
    }
}
