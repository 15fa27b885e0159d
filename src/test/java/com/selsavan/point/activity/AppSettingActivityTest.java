/*
 * Opens AppSettingActivity with a notification setting type and checks that it stays open with an
 * empty filter list.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest extends Host.Case {

    /** Its list fragment is not in this version: the screen opens on the shared app-list page, empty. */
    @Test
    public void appSettingPageOpensEmpty() throws Exception {
        // app_setting_type is the extra the screen is opened with; "notification" is the only
        // value this test covers.
        Intent intent = new Intent(Host.app(), AppSettingActivity.class).putExtra("app_setting_type", "notification");
        Activity activity = Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_filter_app)).getCount());
    }
}
