/*
 * Listens for system notifications and forwards each posted or removed one to NotificationCenter
 * as a SystemNotification. It does so only while the "setting_dots_open" preference is true, and
 * that preference defaults to true. On creation it registers itself with NotificationCenter,
 * listens for the "update_all_notifications" broadcast and schedules a full resync on the
 * application's main handler two seconds later. The broadcast triggers the same resync with no
 * delay. listActiveNotifications exposes the service's current notifications as a list.
 */
package com.selsavan.point;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.selsavan.point.db.DataSave;
import com.selsavan.point.model.NotificationInfo;
import com.selsavan.point.model.SystemNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import notification.NotificationCenter;
import app.util.Logger;

@SuppressLint("NewApi")
public class NotificationMonitor extends NotificationListenerService {

    /**
     * Any action other than update_all_notifications is ignored, and the registered filter admits
     * only that one.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            try {
                String action = intent.getAction();
                if ("update_all_notifications".equals(action)) {
                    scheduleRefresh(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 有新通知时回调
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            // The setting is read on every callback, so turning dots off takes effect without
            // restarting the service.
            if (!isDotsEnabled())
                return;

            Logger.logInfo("onNotificationPosted:" + new NotificationInfo(new SystemNotification(sbn)).toString());

            sendPostedNotification(sbn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPostedNotification(StatusBarNotification sbn) {
        // The second argument is true, the same as on NotificationMonkey's path for accessibility
        // events.
        NotificationCenter.getInstance().onPosted(new SystemNotification(sbn), true);
    }

    /**
     * 移除通知时回调
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        try {
            if (!isDotsEnabled())
                return;

            Logger.logInfo("onNotificationRemoved:" + new NotificationInfo(new SystemNotification(sbn)).toString());

            sendRemovedNotification(sbn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRemovedNotification(StatusBarNotification sbn) {
        NotificationCenter.getInstance().onRemoved(new SystemNotification(sbn));
    }

    private boolean isDotsEnabled() {
        return DataSave.getDefault().getBooleanOrDefault("setting_dots_open", true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Logger.logInfo("onCreate...");
            NotificationCenter.getInstance().setMonitor(this);
            // The receiver is registered before the first refresh is scheduled, so a broadcast
            // that arrives during the two-second delay triggers an extra immediate sync.
            setRefreshReceiverRegistered(true);
            scheduleRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in a try because unregisterReceiver throws IllegalArgumentException if
            // onCreate failed before registering.
            setRefreshReceiverRegistered(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRefreshReceiverRegistered(boolean isRegister) {
        if(isRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_all_notifications");
            registerReceiver(refreshReceiver, intentFilter);
        } else {
            unregisterReceiver(refreshReceiver);
        }
    }

    private void scheduleRefresh(boolean isDelay) {
        // The delay is 2000 ms after service creation and 0 ms when a broadcast asks. This needs
        // MyApplication.onCreate to have set instance and mainHandler. The setting is checked
        // again when the runnable runs, not when it is posted.
        int delay = isDelay ? 2000 : 0;
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isDotsEnabled())
                    return;

                NotificationCenter.getInstance().syncActiveNotifications();
            }
        }, delay);
    }

    public List<StatusBarNotification> listActiveNotifications() {
        List<StatusBarNotification> list = new ArrayList<StatusBarNotification>();
        try {
            // The result is an empty list, never null, when the system returns null or the call
            // throws.
            StatusBarNotification[] statusBarNotifications = getActiveNotifications();
            if (statusBarNotifications != null) {
                list.addAll(Arrays.asList(statusBarNotifications));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
