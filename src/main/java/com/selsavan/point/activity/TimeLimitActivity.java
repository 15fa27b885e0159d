/*
 * Edits a daily time limit window and a set of exception apps. onCreate loads the exception apps
 * from AppListUtils and the start and end times from SettingStore, then initViews sets the
 * "limit_time_open" flag, shows both times as HH:mm and attaches the click listeners. pickTime
 * opens a 24-hour TimePickerDialog whose callback updates the fields, the label and the stored
 * minutes together. Each onResume posts a RefreshRunnable to the application's main handler.
 */
package com.selsavan.point.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.db.SettingStore;
import com.selsavan.point.util.AppListUtils;
import com.selsavan.point.util.AppNameUtils;
import com.evrarel.touchmaster.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 时间限制设置页面
 */
public class TimeLimitActivity extends BaseActivity {

	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	
	String extraKey;
	TextView exceptionAppsView;
	/**
	 * Filled from AppListUtils.loadAppMap("limit_exception_apps") and shown through
	 * AppNameUtils.joinNames; a null load leaves it empty.
	 */
	Map exceptionApps = new HashMap();
	
	private TextView startTimeView;
	private TextView endTimeView;
	
	/**
	 * 载入限制设置
	 */
	private void loadLimitSettings() {
        Map map = AppListUtils.loadAppMap("limit_exception_apps");
		if (map != null) {
			exceptionApps.putAll(map);
		}
		
		// Times are stored as minutes since midnight, e.g. 690 gives 11:30. A missing value reads
		// as -1 and falls back to the default; 0 is midnight.
		int start = SettingStore.getInstance().getInt("limit_time_start", -1);
		final int end = SettingStore.getInstance().getInt("limit_time_end", -1);
		
		// Another split: 1425 gives 1425 / 60 = 23 hours and 1425 % 60 = 45 minutes, shown as
		// 23:45.
		if (start >= 0) {
			startHour = start / 60;
			startMinute = start % 60;
		} else {
			// Defaults are an 11:30 start and a 07:00 end, so by default the start is later in the
			// day than the end.
			startHour = 11;
			startMinute = 30;
		}
		
		if (end >= 0) {
			endHour = end / 60;
			endMinute = end % 60;
		} else {
			endHour = 7;
			endMinute = 0;
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 开启当前模式
		SettingStore.edit(DataSave.save_type.save_to_app).setFlag("limit_time_open");
		
		startTimeView = (TextView) findViewById(R.id.tv_time_limit_start);
		endTimeView = (TextView) findViewById(R.id.tv_time_limit_end);
		
		showTime(startTimeView, startHour, startMinute);
		showTime(endTimeView, endHour, endMinute);
		
		View btnStart = findViewById(R.id.btn_time_limit_start);
		View btnEnd = findViewById(R.id.btn_time_limit_end);
		
		btnStart.setOnClickListener(new StartTimeClickListener(this));
		btnEnd.setOnClickListener(new EndTimeClickListener(this));
		
		View exceptionAppsButton = findViewById(R.id.btn_limit_exception_apps);
		exceptionAppsButton.setOnClickListener(new ExceptionAppsClickListener(this));
		
		exceptionAppsView = (TextView) findViewById(R.id.tv_limit_exception_apps);
		exceptionAppsView.setText(AppNameUtils.joinNames(exceptionApps));
	}
	
	/**
	 * 显示时间
	 */
	private void showTime(TextView textView, int hour, int minute) {
		// Pads each part to two digits, so hour 7 and minute 5 show as 07:05; the values are not
		// range-checked.
		String hourText = hour < 10 ? ("0" + hour) : ("" + hour);
		String minuteText = minute < 10 ? ("0" + minute) : ("" + minute);
		textView.setText(hourText + ":" + minuteText);
	}

	/**
	 * 选择时间: a picker for the start (start true) or the end of the limit. The picked time is
	 * shown and stored in minutes since midnight.
	 */
	void pickTime(final boolean start) {
		TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (start) {
					startHour = hourOfDay;
					startMinute = minute;
					showTime(startTimeView, startHour, startMinute);
					// Stored as minutes since midnight, the inverse of the split in
					// loadLimitSettings: 23:45 becomes 23 * 60 + 45 = 1425.
					SettingStore.getInstance().putInt("limit_time_start", startHour * 60 + startMinute);
				} else {
					endHour = hourOfDay;
					endMinute = minute;
					showTime(endTimeView, endHour, endMinute);
					SettingStore.getInstance().putInt("limit_time_end", endHour * 60 + endMinute);
				}
			}
		};
		// The dialog opens on the current value of the chosen end, and the final true selects
		// 24-hour view.
		new TimePickerDialog(this, listener, start ? startHour : endHour, start ? startMinute : endMinute, true).show();
	}

	private void scheduleRefresh() {
        MyApplication.getInstance().mainHandler.post(new RefreshRunnable(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_limit);
        
        loadLimitSettings();
        initViews();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Posted rather than run inline, so the refresh runs on the main handler after this
		// callback returns.
		scheduleRefresh();
	}
}
