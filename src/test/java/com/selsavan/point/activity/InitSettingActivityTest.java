/*
 * Checks InitSettingActivity's rows, whose targets depend on the device manufacturer. The
 * manufacturer is set through ShadowBuild before the screen starts, because the rows are chosen
 * when it is created.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class InitSettingActivityTest extends Host.Case {

    /** Robolectric resolves every named screen, so the first one of each list opens. */
    @Test
    public void rowsOpenTheVendorScreens() throws Exception {
        // Must run before startActivity; a manufacturer set later would not change the rows
        // already built.
        ShadowBuild.setManufacturer("HUAWEI");
        Activity init = Host.startActivity(InitSettingActivity.class.getName());
        init.findViewById(R.id.layout_protect_app).performClick();
        Panel.idle(500);
        Intent protect = shadowOf(Host.app()).getNextStartedActivity();
        // The protect row opens a class named for the manufacturer, and passes the app's own
        // package in the packageName extra.
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity", protect.getComponent().getClassName());
        assertEquals("com.evrarel.touchmaster", protect.getStringExtra("packageName"));
        init.findViewById(R.id.layout_boot_app).performClick();
        Panel.idle(500);
        // The boot row's target comes from a different list than the protect row's; the exact
        // class name pins which entry of that list is tried first.
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootOnlyRomShowsOnlyTheAutoStartRow() throws Exception {
        // For this manufacturer only an auto-start screen is known, so the protect row is hidden
        // while the boot row stays.
        ShadowBuild.setManufacturer("LeEco");
        Activity init = Host.startActivity(InitSettingActivity.class.getName());
        assertFalse(init.findViewById(R.id.layout_protect_app).isShown());
        assertTrue(init.findViewById(R.id.layout_boot_app).isShown());
    }
}
