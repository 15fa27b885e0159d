/*
 * Feeds NotificationMonkey accessibility events that carry a notification and checks whether the
 * notification is stored. An event counts only after the service is listed in the secure
 * ENABLED_ACCESSIBILITY_SERVICES setting. Before that, the same kind of event leaves the store
 * empty.
 */
package com.selsavan.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonkeyTest extends Notices.Case {

    /**
     * Builds a TYPE_NOTIFICATION_STATE_CHANGED event for the given package, carrying a real
     * Notification with the title and fixed text as parcelable data, which is where the service
     * reads it from.
     */
    private static AccessibilityEvent event(String pkg, String title) {
        Notification n = new Notification.Builder(Host.app()).setContentTitle(title).setContentText("hello")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setParcelableData(n);
        return event;
    }

    @Test
    public void accessibilityEventIsCapturedWhileListenerIsNotRunning() throws Exception {
        Host.start();
        Notices.install("com.chat", "Chat");
        // No listener is created in this test, so the accessibility path is the only one that can
        // store anything.
        NotificationMonkey monkey = Robolectric.buildService(NotificationMonkey.class).create().get();

        // Accessibility not switched on: the event is left alone.
        monkey.onAccessibilityEvent(event("com.chat", "Ann"));
        Notices.settle();
        assertTrue(Notices.stored().isEmpty());

        // The setting value is "package/class", the form that names this service as switched on;
        // only events after this line are stored.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Host.app().getPackageName() + "/" + NotificationMonkey.class.getName());
        monkey.onAccessibilityEvent(event("com.chat", "Bea"));
        Notices.settle();

        assertEquals(1, Notices.stored().size());
        assertEquals("Bea", Notices.stored().get(0).getTitle());
        // The stored entry takes its title from the notification and its package from the event.
        assertEquals("com.chat", Notices.stored().get(0).getPackageName());
    }
}
