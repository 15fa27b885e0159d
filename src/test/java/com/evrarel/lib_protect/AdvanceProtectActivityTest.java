/*
 * Follows the settings screen into the lock-method picker. It enrolls a fingerprint, clicks the
 * should-lock row and then the lock-method row, and builds AdvanceProtectActivity from the intent
 * that was queued. Choosing the fingerprint row must store the protect type and leave that row's
 * radio button checked.
 */
package com.evrarel.lib_protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.evrarel.touchmaster.R;
import com.selsavan.point.activity.NotificationSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fingerprint.DeviceSupport;
import app.fingerprint.ProtectTypeFragmentTest;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class AdvanceProtectActivityTest extends Host.Case {

    @Test
    public void lockMethodRowOpensThePickerAndTheChosenMethodIsSaved() throws Exception {
        ProtectTypeFragmentTest.Device.enrollFingerprint();
        Activity settings = Host.startActivity(NotificationSettingActivity.class.getName());
        // The should-lock row is clicked before the method row; the test reaches the picker only
        // in this order.
        settings.findViewById(R.id.layout_should_lock).performClick();
        settings.findViewById(R.id.layout_lock_method).performClick();
        // The started intent is only recorded, not launched, so the activity is built from it
        // below with its extras intact.
        Intent intent = shadowOf(settings).getNextStartedActivity();

        Activity activity = Robolectric.buildActivity(AdvanceProtectActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.protect_screen_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewGroup list = activity.findViewById(android.R.id.list);
        ProtectTypeFragmentTest.row(list, R.string.protect_fingerprint_title).performClick();
        // Lets the click's posted work run before the stored type is read.
        Host.idle();

        // 1 is the value DeviceSupport is expected to hold once the fingerprint row is chosen.
        assertEquals(1, DeviceSupport.getProtectType(activity));
        // The row is looked up again so the check reads the list as it stands after the click.
        assertTrue(((RadioButton) ProtectTypeFragmentTest.row(list, R.string.protect_fingerprint_title).findViewById(android.R.id.checkbox)).isChecked());
    }
}
