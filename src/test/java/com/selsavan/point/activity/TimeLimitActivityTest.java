/*
 * Exercises the quiet-hours settings screen. pick taps a row, sets the TimePickerDialog and
 * confirms it. The tests check that times are stored as minutes after midnight and shown as HH:MM
 * when the screen opens again, and that chosen exception apps are stored as a package-to-name map
 * and named on screen.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.evrarel.touchmaster.R;
import androidx.appcompat.app.AlertDialog;

import com.selsavan.point.db.SettingStore;
import com.selsavan.point.util.AppListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitActivityTest extends Host.Case {

    @Test
    public void pickedTimesAreSavedInMinutesAndShownAgain() throws Exception {
        Activity activity = open();
        // With nothing stored, the screen shows 11:30 to 07:00.
        assertEquals("11:30", text(activity, R.id.tv_time_limit_start));
        assertEquals("07:00", text(activity, R.id.tv_time_limit_end));

        pick(activity, R.id.btn_time_limit_start, 0, 0);
        pick(activity, R.id.btn_time_limit_end, 22, 5);
        assertEquals(0, SettingStore.getInstance().getInt("limit_time_start", -1));
        // 22:05 is kept as 22 * 60 + 5 = 1325 minutes. The -1 default tells a missing value apart
        // from the stored 0.
        assertEquals(22 * 60 + 5, SettingStore.getInstance().getInt("limit_time_end", -1));

        Activity again = open();
        // Opening the screen anew reads the stored minutes back, zero-padded.
        assertEquals("00:00", text(again, R.id.tv_time_limit_start));
        assertEquals("22:05", text(again, R.id.tv_time_limit_end));
    }

    @Test
    public void pickedExceptionAppsAreSavedAndNamed() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.btn_limit_exception_apps).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog's app list fill before its first item is clicked.
        Host.idle();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        String app = activity.getString(R.string.app_name);
        // Item 0 turns out to be the app itself, saved with its label under
        // "limit_exception_apps".
        assertEquals(Collections.singletonMap(activity.getPackageName(), app), AppListUtils.loadAppMap("limit_exception_apps"));
        assertEquals(app, text(activity, R.id.tv_limit_exception_apps));
    }

    private static Activity open() throws Exception {
        return Host.startActivity(TimeLimitActivity.class.getName());
    }

    private static void pick(Activity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen save the time and refresh its label before the caller checks
        // them.
        Host.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
