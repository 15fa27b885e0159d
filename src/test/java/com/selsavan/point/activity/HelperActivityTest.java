/*
 * Opens HelperActivity, checks that its help question text is on screen, and checks that the back
 * view finishes it.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest extends Host.Case {

    @Test
    public void helpPageShowsItsTextAndBackCloses() throws Exception {
        Activity activity = Host.startActivity(HelperActivity.class.getName());
        // Host.texts gathers the texts under the decor view; the help question string must be
        // among them.
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.helper_question)));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
