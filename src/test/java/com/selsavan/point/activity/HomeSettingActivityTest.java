/*
 * Checks the home-tab choice screen: tapping the notification row saves index 2 under
 * default_home_index, and a new instance then marks that row as selected instead of the tool row.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest extends Host.Case {

    @Test
    public void pickedHomeTabIsSavedAndShownAsSelected() throws Exception {
        Activity activity = Host.startActivity(HomeSettingActivity.class.getName());
        // With nothing saved, the tool row carries the selected icon.
        assertEquals(R.drawable.ic_setting_selected, icon(activity, R.id.iv_select_tool));

        activity.findViewById(R.id.layout_setting_notification).performClick();
        // The notification row maps to index 2; the default of 0 in the read makes sure the 2 was
        // actually stored.
        assertEquals(2, SettingStore.getInstance().getInt("default_home_index", 0));

        // A second instance is used, so the selection shown comes from the saved value and not
        // from the first screen's in-memory state.
        Activity again = Host.startActivity(HomeSettingActivity.class.getName());
        assertEquals(R.drawable.ic_setting_unselected, icon(again, R.id.iv_select_tool));
        assertEquals(R.drawable.ic_setting_selected, icon(again, R.id.iv_select_notice));
        again.findViewById(R.id.iv_back).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which lets an icon be
     * compared with a drawable id.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
