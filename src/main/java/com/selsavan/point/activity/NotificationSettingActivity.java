/*
 * Shows the notification settings: a switch for whether notifications are locked, a link to the
 * per-app filter screen and a link to the lock-method screen. shouldLock is read from DataSave
 * under "should_lock_notification", defaulting to true, then flipped and written back when its row
 * is tapped. updateViews shows it in the toggle image and in the enabled state and text color of
 * the lock-method row. onCreate calls initViews before loadSetting because updateViews uses the
 * views that initViews finds.
 */
package com.selsavan.point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.activity.BaseToolbarActivity;

import app.util.TouchFeedback;
import app.util.ViewFinder;

import com.selsavan.point.db.DataSave;
import com.evrarel.lib_protect.AdvanceProtectActivity;
import com.evrarel.touchmaster.R;

public class NotificationSettingActivity extends BaseToolbarActivity implements View.OnClickListener {

    private View filterLayout;
    private View shouldLockLayout;
    private View lockMethodLayout;
    private ImageView toggleView;
    private TextView lockMethodText;

    /**
     * In-memory copy of the stored setting, kept in step by writing it back on every toggle.
     */
    private boolean shouldLock;

    private void loadSetting() {
        DataSave dataSave = DataSave.getDefault();
        shouldLock = dataSave.getBooleanOrDefault("should_lock_notification", true);
        updateViews();
    }

    private void initViews() {
        filterLayout = ViewFinder.findActivityView(this ,R.id.layout_filter);
        shouldLockLayout = ViewFinder.findActivityView(this, R.id.layout_should_lock);
        lockMethodLayout = ViewFinder.findActivityView(this, R.id.layout_lock_method);

        filterLayout.setOnClickListener(this);
        shouldLockLayout.setOnClickListener(this);
        lockMethodLayout.setOnClickListener(this);

        TouchFeedback.setTouchEffect(filterLayout);
        TouchFeedback.setTouchEffect(shouldLockLayout);
        TouchFeedback.setTouchEffect(lockMethodLayout);

    toggleView = (ImageView) ViewFinder.findActivityView(this, R.id.iv_toogle_lock);
        lockMethodText = (TextView) ViewFinder.findActivityView(this, R.id.tv_lock_method);
    }

    /**
     * When locking is off, the lock-method row is disabled, so it does not take clicks, and its
     * text turns gray; when on, it is enabled with dark text.
     */
    private void updateViews() {
        if (shouldLock) {
            toggleView.setImageResource(R.drawable.ic_main_open);

            lockMethodLayout.setEnabled(true);
            lockMethodText.setTextColor(ContextCompat.getColor(this, R.color.black_dark));
        } else {
            toggleView.setImageResource(R.drawable.ic_main_close);

            lockMethodLayout.setEnabled(false);
            lockMethodText.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_filter:
                intent = new Intent(this, NotificationFilterActivity.class);
                break;

            case R.id.layout_should_lock:
                // The new value is saved right away and the method returns, because this row opens
                // no screen.
                shouldLock = !shouldLock;
                DataSave dataSave = DataSave.getDefault();
                dataSave.putBoolean("should_lock_notification", shouldLock);
                updateViews();
                return;

            case R.id.layout_lock_method:
                intent = new Intent(this, AdvanceProtectActivity.class);
                break;
        }
        // intent stays null for the back button and any unlisted id, so nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_setting);

        initViews();
        loadSetting();

        initToolbarTitle(R.string.notification_setting);
    }
}
