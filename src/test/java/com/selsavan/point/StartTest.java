/*
 * Checks what a plain start produces: MainActivity with its dots and theme rows visible, a running
 * TopLayerService, and the float icon view attached to its own window.
 */
package com.selsavan.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrarel.touchmaster.R;
import com.selsavan.point.layer.FloatIconLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host.Case {

    @Test
    public void programStartsWithMainScreenAndFloatIcon() throws Exception {
        Activity activity = Host.start();

        assertEquals(MainActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.layout_toogle_dots).isShown());
        assertTrue(activity.findViewById(R.id.layout_change_theme).isShown());
        assertNotNull(TopLayerService.getInstance());
        assertTrue(FloatIconLayer.getInstance().getView().isAttachedToWindow());
        // The icon's root view must be among the overlay windows, which means it was added as a
        // separate window and not into the activity's layout.
        assertTrue(Host.overlayWindows().contains(FloatIconLayer.getInstance().getView().getRootView()));
    }
}
