/*
 * Opens AboutUsActivity, clicks each link view in turn and checks the data of the activity start
 * it queues, then checks that the back view finishes the screen.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends Host.Case {

    @Test
    public void linksOpenTheirPages() throws Exception {
        Activity about = Host.startActivity(AboutUsActivity.class.getName());
        // The two arrays run in parallel: the view at index i must open the page at the same
        // index, because each pass takes exactly one queued start.
        int[] links = {R.id.tv_domo_web_url, R.id.tv_domo_email, R.id.iv_support_faceboock, R.id.iv_support_google, R.id.iv_support_twitter};
        String[] pages = {"http://www.vendor.example", "mailto:support@vendor.example", "https://facebook.example/vendorapp/",
                "https://plus.example/communities/vendorapp", "https://twitter.example/vendorapp"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // The started activity is read only after Panel.idle(500), so a start that is delayed
            // after the click is still picked up before the next link is clicked.
            Panel.idle(500);
            assertEquals(pages[i], shadowOf(Host.app()).getNextStartedActivity().getDataString());
        }
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }
}
