/*
 * Checks that the blank activity finishes when the app-wide finish action is broadcast.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class TrasparentActivityTest extends Host.Case {

    @Test
    public void blankScreenClosesOnTheFinishBroadcast() throws Exception {
        Activity activity = Host.startActivity(TrasparentActivity.class.getName());
        assertFalse(activity.isFinishing());

        Host.app().sendBroadcast(new Intent("com.selsavan.point.action.finish"));
        // Idling delivers the broadcast to the activity's receiver.
        Host.idle();
        assertTrue(activity.isFinishing());
    }
}
