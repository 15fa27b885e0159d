/*
 * Exercises the floating icon and its ring menu in Robolectric, mostly through Panel. Drags over
 * the ring pick a sector by its angle round the icon's centre: Home, Back and Recents. Other
 * checks cover edge snapping and the stored position, dimming, notification pulses, hiding over
 * full-screen apps, moving for the keyboard, closing on rotation and theme art. Several tests seed
 * DataSave or secure settings before Panel.start, since the layers read them when they are built.
 */
package com.selsavan.point.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.NotificationMonitor;
import com.selsavan.point.NotificationMonkey;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import app.theme.ThemeManager;
import floatmenu.FloatMenu;
import notification.Notices;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class FloatIconLayerTest extends Host.Case {

    @Test
    public void releaseOverTheRingsHomeSectorGoesHome() throws Exception {
        Panel.start();
        // The icon rests at the left edge, half way down (0, 235), 32 px: the ring's centre is
        // (16, 251); Home is the sector below-right of it.
        View icon = FloatIconLayer.getInstance().getView();
        View ring = ExpandMenuLayer.getInstance().getView();
        // (61, 317) lies 45 px right of and 66 px below the centre, inside the Home sector.
        Panel.touch(icon, MotionEvent.ACTION_DOWN, 16, 251);
        Panel.touch(icon, MotionEvent.ACTION_MOVE, 61, 317);
        Panel.idle(50);
        // The ring must be laid out and fully opaque before the release for the sector to count.
        assertTrue(ring.getWidth() > 0 && ((WindowManager.LayoutParams) ring.getLayoutParams()).alpha == 1f);
        Panel.touch(icon, MotionEvent.ACTION_UP, 61, 317);
        // peekNextStartedActivity leaves the intent on the queue, so it is still there to be read
        // afterwards.
        Panel.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);

        assertEquals("home", Panel.started());
        Panel.idle(1000);
        assertEquals(0, FloatIconLayer.getInstance().getWindowLayoutParams().x);
        assertEquals(235, FloatIconLayer.getInstance().getWindowLayoutParams().y);
        // After the action, the icon is back at its resting place and the ring has collapsed to
        // zero width.
        assertEquals(0, ring.getWidth());
    }

    @Test
    public void aLayerAddedAndRemovedWhileTheWindowsAreReleasedStaysAwayWhenTheyAreRebuilt() throws Exception {
        Host.start();
        TopLayerService service = TopLayerService.getInstance();
        // Releasing the windows, then adding and removing the icon layer, checks that the removal
        // is remembered; the rebuild must not attach the layer again.
        service.releaseFloatViews();
        service.addLayer(FloatIconLayer.getInstance());
        service.removeView(FloatIconLayer.getInstance());
        service.rebuildFloatViews();
        assertNull(FloatIconLayer.getInstance().getView().getParent());
    }

    @Test
    public void backAndRecentsSectorsRunTheAccessibilityActions() throws Exception {
        // Listing NotificationMonkey as an enabled accessibility service lets the ring's actions
        // go through it. The shadow records each global action performed.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Host.app().getPackageName() + "/" + NotificationMonkey.class.getName());
        NotificationMonkey monkey = Robolectric.buildService(NotificationMonkey.class).create().get();
        Panel.start();

        // (96, 251) is 80 px right of the centre (16, 251), which is Back.
        Panel.dragIcon(96, 251);
        Panel.waitFor(() -> shadowOf(monkey).getGlobalActionsPerformed().size() == 1);
        // The wait lets the icon settle back before the second drag starts.
        Panel.idle(1000);
        // (61, 185) is 45 px right of and 66 px above the centre, which is Recents.
        Panel.dragIcon(61, 185);
        Panel.waitFor(() -> shadowOf(monkey).getGlobalActionsPerformed().size() == 2);

        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(monkey).getGlobalActionsPerformed().get(0));
        assertEquals(AccessibilityService.GLOBAL_ACTION_RECENTS, (int) shadowOf(monkey).getGlobalActionsPerformed().get(1));
    }

    @Test
    public void inLandscapeTheRightRingsBackSectorReachesPast180Degrees() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        // The stored position is a fraction of the screen; x = 0.93 places the icon at the right
        // edge, so the ring opens to its left.
        DataSave.getDefault().putFloat("key_float_pos_x", 0.93f);
        DataSave.getDefault().putFloat("key_float_pos_y", 0.45f);
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Host.app().getPackageName() + "/" + NotificationMonkey.class.getName());
        NotificationMonkey monkey = Robolectric.buildService(NotificationMonkey.class).create().get();
        Panel.start();

        // Back spans 152..208 degrees round the ring's centre; this point lies at 190 (-170).
        WindowManager.LayoutParams at = FloatIconLayer.getInstance().getWindowLayoutParams();
        // The point lies 79 px left of and 14 px above the icon's centre.
        Panel.dragIcon(at.x + 16 - 79, at.y + 16 - 14);
        Panel.waitFor(() -> shadowOf(monkey).getGlobalActionsPerformed().size() == 1);

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(monkey).getGlobalActionsPerformed());
    }

    @Test
    public void turningTheDeviceClosesTheOpenRing() throws Exception {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        // The test registers an accelerometer so the layer has a sensor to listen to before
        // Panel.start.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Panel.start();
        View ring = ExpandMenuLayer.getInstance().getView();
        Panel.touch(FloatIconLayer.getInstance().getView(), MotionEvent.ACTION_DOWN, 16, 251);
        Panel.touch(FloatIconLayer.getInstance().getView(), MotionEvent.ACTION_MOVE, 61, 317);
        Panel.idle(50);
        assertTrue(ring.getWidth() > 0);

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The display turns to 90 degrees and gravity falls along x, as when the device is held
        // sideways.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        Panel.idle(50);
        assertEquals(0, ring.getWidth());
    }

    @Test
    public void anItemWithoutASizeIsAttachedToTheRingToBeMeasured() {
        TextView label = new TextView(Host.app());
        // Width and height of 0 mean the item has no size yet.
        FloatMenu menu = new FloatMenu.MenuBuilder(Host.app()).addItem(label, 0, 0).build();
        // Such an item is added to the menu view so it can be measured.
        assertSame(menu.getMenuView(), label.getParent());
    }

    @Test
    public void releasedElsewhereItSnapsToTheNearestEdgeAndKeepsThatPlace() throws Exception {
        Panel.start();
        View icon = FloatIconLayer.getInstance().getView();

        Panel.dragIcon(140, 420);
        Panel.idle(1000);
        // Let go at (140, 420), the icon is nearer the left edge, so x becomes 0 and y is 420 - 16
        // = 404, the icon's top for that centre.
        assertEquals(0, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertEquals(404, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);

        Panel.dragIcon(250, 100);
        Panel.idle(1000);
        // 320 px wide screen, 32 px icon: flush with the right edge, at the height it was let go.
        assertEquals(288, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        // Likewise, y = 100 - 16 = 84.
        assertEquals(84, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
        // The stored x is a fraction of the width: 288 / 320 = 0.9.
        assertEquals(0.9f, DataSave.getDefault().getFloat("key_float_pos_x"), 0.001f);

        // Rebuilding the singletons reads the stored fractions back into the same pixel place.
        Host.resetSingletons();
        assertEquals(288, FloatIconLayer.getInstance().getWindowLayoutParams().x);
        assertEquals(84, FloatIconLayer.getInstance().getWindowLayoutParams().y);
    }

    @Test
    public void iconDimsAfterThreeSecondsAndBrightensOnTouch() throws Exception {
        Panel.start();
        View face = FloatIconLayer.getInstance().getView().findViewById(R.id.float_layout_root);

        Panel.idle(2900);
        // At 2.9 s the icon is still fully opaque.
        assertEquals(1f, face.getAlpha(), 0.01f);
        Panel.idle(1000);
        // By 3.9 s it has dimmed to 0.3.
        assertEquals(0.3f, face.getAlpha(), 0.01f);

        Panel.touch(FloatIconLayer.getInstance().getView(), MotionEvent.ACTION_DOWN, 16, 251);
        Panel.idle(200);
        // A touch restores full opacity within 200 ms.
        assertEquals(1f, face.getAlpha(), 0.01f);
    }

    @Test
    public void newNotificationPulsesTheAppsIconAndLeavesTheDot() throws Exception {
        Panel.start();
        // The sending package must be installed for the icon to show its app icon.
        Notices.install("com.example.chat", "Chat");
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        Notification notification = new Notification.Builder(Host.app()).setContentTitle("Ann").setContentText("Hi").build();
        View icon = FloatIconLayer.getInstance().getView();
        View appIcon = icon.findViewById(R.id.iv_app_icon);
        View dot = icon.findViewById(R.id.icon_small_dot);

        monitor.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 10001, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        // The post is handled off the test thread, so the test waits for the app icon.
        Panel.waitFor(() -> appIcon.getVisibility() == View.VISIBLE);

        assertTrue(appIcon.isShown());
        assertFalse(dot.isShown());
        Panel.idle(3100);
        assertFalse(appIcon.isShown());
        // After about 3 s the pulse ends and a dot is left in its place.
        assertTrue(dot.isShown());
        Panel.open();
        // Opening the panel clears the dot.
        assertFalse(dot.isShown());
    }

    @Test
    public void fullScreenAppsHideTheIconOnceTheFirstTipIsAccepted() throws Exception {
        // Under Robolectric the detector window lies at the screen's origin, as when a full-screen
        // app hides the status bar.
        Panel.start();
        View icon = FloatIconLayer.getInstance().getView();
        assertTrue(icon.isShown());

        // The tip appears after 3.1 s of idling; its OK button turns the hiding on.
        Panel.idle(3100);
        String tip = Host.app().getString(R.string.tip_need_hide_full_screen, Host.app().getString(R.string.app_name));
        Panel.find(Panel.window(tip), "OK").performClick();
        Panel.idle(500);

        assertTrue(DataSave.getDefault().getBoolean("setting_hide_full_screen"));
        assertFalse(icon.isShown());
        // The setting change is announced through an "update_hide_full" broadcast, the last one
        // sent.
        assertEquals("update_hide_full", shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1).getAction());

        // The full-screen app ends: the status bar pushes the detector window down.
        Panel.layoutDetector(24, WindowManager.LayoutParams.MATCH_PARENT);
        assertTrue(icon.isShown());
        Panel.layoutDetector(0, WindowManager.LayoutParams.MATCH_PARENT);
        assertFalse(icon.isShown());
    }

    @Test
    public void iconMovesOutOfTheKeyboardsWayAndBack() throws Exception {
        DataSave.getDefault().putFloat("key_float_pos_x", 0f);
        // A stored y of 0.86 puts the icon at y = 404.
        DataSave.getDefault().putFloat("key_float_pos_y", 0.86f);
        Panel.start();
        Panel.layoutDetector(24, WindowManager.LayoutParams.MATCH_PARENT);
        View icon = FloatIconLayer.getInstance().getView();
        assertEquals(404, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);

        // A keyboard takes the lower half of the screen: the detector window shrinks.
        Panel.layoutDetector(24, 200);
        // The icon is moved up out of the keyboard's way.
        assertEquals(141, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);

        Panel.layoutDetector(24, WindowManager.LayoutParams.MATCH_PARENT);
        // When the keyboard closes, the icon returns to its stored height.
        assertEquals(404, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
    }

    @Test
    public void iconAndRingTakeTheNewThemesArt() throws Exception {
        Panel.start();
        Notices.install("com.example.theme", "Blue");
        Drawable art = new ColorDrawable(Color.BLUE);
        Resources own = Host.app().getResources();
        // Robolectric's package manager shadow takes these resources for the theme package; every
        // drawable request returns the same art object.
        ShadowPackageManager.resources.put("com.example.theme",
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public Drawable getDrawable(int id, Theme theme) {
                        return art;
                    }
                });

        // The success callback is left empty; the 500 ms of idling that follows lets the theme
        // apply.
        ThemeManager.getInstance().setTheme("com.example.theme", success -> { });
        Panel.idle(500);

        assertSame(art, ((ImageView) FloatIconLayer.getInstance().getView().findViewById(R.id.btn_top_icon)).getDrawable());
        // assertSame checks that both the icon and the ring show the very object the theme package
        // returned.
        assertSame(art, ((ImageView) ExpandMenuLayer.getInstance().getView().findViewById(R.id.iv_circle_item)).getDrawable());
    }
}
