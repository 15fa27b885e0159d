/*
 * Checks the path from the ring menu's Back item, through the accessibility dialog, to the window
 * of PermissionGuideService. backThenGoToSettings presses Back and then the dialog's negative
 * button. It checks that the accessibility settings screen was started and returns the intent that
 * started the guide service. Each test builds the service from that intent and finds its window by
 * the FIND text. The window reads Off or On according to Settings.Secure
 * ENABLED_ACCESSIBILITY_SERVICES.
 */
package com.evrarel.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.MainActivityTest;
import com.selsavan.point.layer.ExpandMenuLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideServiceTest extends Host.Case {

    /**
     * Both texts are matched as prefixes by MainActivityTest.window, so only the start of each
     * message is given.
     */
    private static final String ASK = "This function needs the permission \"Accessibility\"";
    private static final String FIND = "Find \"Touch Master\" in the list";

    /** The clickable item of the ring menu that shows that label. */
    private static View ringItem(View view, String label) {
        // contentEquals compares the text content of any CharSequence, so styled text still
        // matches the plain label.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            // The label's own view may have no click listener, so this climbs the parents to the
            // first one that has a listener. A clickable ancestor is assumed to exist.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first over the children, in order; the first matching item wins, and null means no
        // view shows the label.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View item = ringItem(((ViewGroup) view).getChildAt(i), label);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Back in the ring menu, then "Go to settings" in the dialog; gives the guide service's intent. */
    private static Intent backThenGoToSettings() throws Exception {
        Host.start();
        ringItem(ExpandMenuLayer.getInstance().getView(), "Back").performClick();
        // Waits so the dialog can appear before it is looked up.
        Panel.idle(500);
        View dialog = MainActivityTest.window(ASK);
        ((TextView) dialog.findViewById(R.id.negativeButton)).performClick();
        Panel.idle(1000);
        // The settings screen is the first activity started by the button.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        Intent started;
        // getNextStartedService removes each queued intent, so intents for other services are
        // dropped until the guide service's intent comes up.
        while (!(started = shadowOf(Host.app()).getNextStartedService()).getComponent().getClassName().equals(PermissionGuideService.class.getName())) {
        }
        return started;
    }

    @Test
    public void accessibilityDialogOpensTheSettingsAndTheGuideWindow() throws Exception {
        Intent guide = backThenGoToSettings();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        Robolectric.buildService(PermissionGuideService.class, guide).create().startCommand(0, 1);
        Panel.idle(500);
        View window = MainActivityTest.window(FIND);
        assertTrue(Host.texts(window).contains("Off"));

        // With five more seconds of idle time the guide window is expected to have closed itself.
        Panel.idle(5000);
        assertNull(MainActivityTest.window(FIND));
    }

    @Test
    public void guideWindowShowsTheStateOfNotificationMonkey() throws Exception {
        Intent guide = backThenGoToSettings();
        // The value uses the package/class form that this setting holds for each enabled service.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.evrarel.touchmaster/com.selsavan.point.NotificationMonkey");
        Robolectric.buildService(PermissionGuideService.class, guide).create().startCommand(0, 1);
        Panel.idle(500);
        View window = MainActivityTest.window(FIND);
        assertTrue(Host.texts(window).contains("On"));
    }
}
