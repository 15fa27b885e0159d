/*
 * Drives the Boost cell of the home panel and follows the memory-clean layer. The test feeds the
 * shadow ActivityManager a free-memory figure before and after the clean. It checks that the
 * installed app is handed over as a background package, that the result panel appears late and
 * shows the gain, and that the layer then hides itself.
 */
package com.selsavan.point.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import notification.Notices;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class MemoryCleanLayerTest extends Host.Case {

    /**
     * Multiplies megabytes to bytes for availMem, e.g. 100 becomes 104,857,600; each call replaces
     * the shadow's MemoryInfo, so the layer reads the value set last.
     */
    private static void setFreeMemory(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = mb * 1024 * 1024;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void boostEndsOtherAppsAndShowsTheMemoryFreed() throws Exception {
        Notices.install("com.example.chat", "Chat");
        setFreeMemory(100);
        Panel.start();
        Panel.open();

        Panel.cell(Panel.grid(0), "Boost").performClick();
        Panel.idle(600);
        View layer = MemoryCleanLayer.getInstance().getView();
        assertTrue(layer.isShown());
        assertEquals("com.example.chat",
                shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertFalse(layer.findViewById(R.id.layout_clean_panel).isShown());

        // Raising free memory from 100 to 180 MB before the result panel appears is what gives the
        // expected "Memory freed: 80M".
        setFreeMemory(180);
        Panel.idle(4100);
        assertTrue(layer.findViewById(R.id.layout_clean_panel).isShown());
        assertEquals("Memory freed: 80M", ((TextView) layer.findViewById(R.id.tv_clean_info)).getText().toString());

        // Two more seconds pass so the layer closes on its own after showing the result.
        Panel.idle(2000);
        assertFalse(layer.isShown());
    }
}
