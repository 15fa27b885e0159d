/*
 * Starts LockActivity with a key_type extra and drives it through each verify route. Type 1 uses
 * the fingerprint shadow and type 2 starts an external verify activity for a result. Every path
 * that ends the lock finishes the activity and shows the DialogLayer panel again, including a
 * device with no enrolled finger.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selsavan.point.layer.DialogLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.fingerprint.ProtectTypeFragmentTest.Device;
import app.fingerprint.ViewIds;
import applock.LockHelper;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest extends Host.Case {

    @Test
    public void aVerifiedFingerReopensThePanel() throws Exception {
        Host.start();
        Device.enrollFingerprint();
        // An enrolled finger is needed before type 1 can wait for a scan; without one, as the
        // third test shows, the screen ends at once.
        Activity activity = lock(1);

        Device.fingerprints().authenticationFails();
        Host.idle();
        // A failed scan keeps the lock open so the user can try again.
        assertFalse(activity.isFinishing());

        Device.fingerprints().authenticationSucceeds();
        Host.idle();
        assertTrue(activity.isFinishing());
        assertTrue(DialogLayer.getInstance().isShown());
    }

    @Test
    public void theAppLockAppVerifiesTheUser() throws Exception {
        Host.start();
        // Type 2 does not use the finger; it asks the verify activity for a result.
        Activity activity = lock(2);

        ShadowActivity.IntentForResult verify = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockHelper.ACTION_VERIFY, verify.intent.getAction());
        // The request code must match, or the result below would not reach the lock's handler.
        assertEquals(4132, verify.requestCode);
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_OK, null);
        Host.idle();
        assertTrue(activity.isFinishing());
        assertTrue(DialogLayer.getInstance().isShown());
    }

    @Test
    public void withoutAUsableFingerTheLockReportsFailure() throws Exception {
        Host.start();
        Activity activity = lock(1);

        // No finger is enrolled here, so the lock finishes without waiting and still reopens the
        // panel.
        assertTrue(activity.isFinishing());
        assertTrue(DialogLayer.getInstance().isShown());
    }

    @Test
    public void closingThePopupAfterAVerifiedFingerKeepsTheResult() throws Exception {
        Host.start();
        Device.enrollFingerprint();
        // The panel is open and scrolled to page 1 before the lock, so there is a page that could
        // be lost.
        Panel.open().scrollToPage(1);
        lock(1);
        Device.fingerprints().authenticationSucceeds();
        Host.idle();
        ViewPager pager = (ViewPager) Panel.first(DialogLayer.getInstance().getView(), view -> view instanceof ViewPager);
        int page = pager.getCurrentItem();
        // Clicking every overlay window that contains the fingerprint view closes the popup; the
        // pager must keep the page it had once the finger was verified.
        for (View window : Host.overlayWindows()) {
            if (window.findViewById(ViewIds.fingerprintView) != null) {
                window.performClick();
            }
        }
        Panel.idle(1000);
        assertEquals(page, pager.getCurrentItem());
    }

    /**
     * Builds and sets up LockActivity with key_type, then idles so the work it starts on creation
     * has run before the caller asserts.
     */
    private static Activity lock(int type) {
        Activity activity = Robolectric.buildActivity(LockActivity.class, new Intent().putExtra("key_type", type)).setup().get();
        Host.idle();
        return activity;
    }
}
