/*
 * Drives the detector window through Panel.layoutDetector with a top offset and a height. A top of
 * 0 reads as a full-screen overlay and 24 does not. On the search page, a detector that shrinks to
 * 200 px counts as an open keyboard, and the following return to full height submits what was
 * typed.
 */
package com.selsavan.point.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import com.evrarel.touchmaster.R;
import com.selsavan.point.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ScreenUtils;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectLayerTest extends Host.Case {

    @Test
    public void detectorReportsFullScreenAndTheKeyboardThatSearchAnswers() throws Exception {
        Panel.start();
        Panel.layoutDetector(24, WindowManager.LayoutParams.MATCH_PARENT);
        assertFalse(ScreenUtils.isOverlayShowing());
        Panel.layoutDetector(0, WindowManager.LayoutParams.MATCH_PARENT);
        assertTrue(ScreenUtils.isOverlayShowing());
        Panel.layoutDetector(24, WindowManager.LayoutParams.MATCH_PARENT);

        // The search page is opened straight through Host here, not through the panel.
        SearchActivity search = (SearchActivity) Host.startActivity(SearchActivity.class.getName());
        ((EditText) search.findViewById(R.id.et_search)).setText("cats");
        // A strip lower than 35% of the screen (470 px) is no keyboard; a larger one is.
        Panel.layoutDetector(24, 330);
        Panel.layoutDetector(24, 200);
        // Opening the keyboard starts nothing, even with text typed.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // The keyboard closes: what was typed is searched.
        Panel.layoutDetector(24, WindowManager.LayoutParams.MATCH_PARENT);
        Intent web = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.google.com/?gws_rd=cr#q=cats", web.getDataString());
    }
}
