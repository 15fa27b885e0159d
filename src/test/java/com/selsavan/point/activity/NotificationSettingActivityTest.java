/*
 * Checks NotificationSettingActivity: the filter and lock-method rows open their screens, and the
 * should-lock row toggles a saved flag, the toggle icon and whether the lock-method row is
 * enabled.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.evrarel.lib_protect.AdvanceProtectActivity;
import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest extends Host.Case {

    /**
     * Class name of the next queued activity start; each call takes one start off the queue.
     */
    private static String next() {
        return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
    }

    private static int toggleIcon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_toogle_lock)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsOpenFilterAndLockMethodAndSwitchLock() throws Exception {
        // Overlay access is granted before the screen opens.
        Host.grantOverlay();
        Activity activity = Host.startActivity(NotificationSettingActivity.class.getName());
        // The lock starts out on, shown by the open icon.
        assertEquals(R.drawable.ic_main_open, toggleIcon(activity));

        activity.findViewById(R.id.layout_filter).performClick();
        assertEquals(NotificationFilterActivity.class.getName(), next());
        activity.findViewById(R.id.layout_lock_method).performClick();
        assertEquals(AdvanceProtectActivity.class.getName(), next());

        activity.findViewById(R.id.layout_should_lock).performClick();
        assertEquals(R.drawable.ic_main_close, toggleIcon(activity));
        // The read default is true, so the false must have been written by the tap.
        assertFalse(DataSave.getDefault().getBooleanOrDefault("should_lock_notification", true));
        // With the lock off, the lock-method row is disabled, so its screen can't be reached.
        assertFalse(activity.findViewById(R.id.layout_lock_method).isEnabled());

        activity.findViewById(R.id.layout_should_lock).performClick();
        // Read with a default of false, so true shows the second tap wrote the flag back.
        assertTrue(DataSave.getDefault().getBooleanOrDefault("should_lock_notification", false));
        assertTrue(activity.findViewById(R.id.layout_lock_method).isEnabled());
    }
}
