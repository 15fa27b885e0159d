/*
 * Accessibility service that turns notification-state events into posts to NotificationCenter,
 * acting as the fallback notification source. It keeps a static reference to itself so
 * performAction can trigger global actions. That reference is set in onCreate and cleared in
 * onDestroy, so callers see null while the service is not running. Events pass the filter in
 * onAccessibilityEvent, then dispatchEvent, then handleNotificationEvent. That last step builds a
 * SystemNotification from the event's Notification and package name.
 */
package com.selsavan.point;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.selsavan.point.model.NotificationInfo;
import com.selsavan.point.model.SystemNotification;

import permission.AccessibilityChecker;
import notification.CollectorServiceHelper;
import notification.NotificationCenter;
import app.util.Logger;
import app.util.VersionUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationMonkey extends AccessibilityService {

    private static NotificationMonkey instance;

    public static NotificationMonkey getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo("onUnbind.....");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        try {
            if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
                return;

            // Notifications are taken from accessibility events on old systems, or when the checker
            // allows it and the collector service is not running.
            if (!VersionUtils.isBelowApi18()
                    && !(AccessibilityChecker.isAccessibilityEnabled(MyApplication.getInstance())
                    && !CollectorServiceHelper.isCollectorRunning(this))) {
                // For example, on API 21 with the collector running the event is dropped whatever
                // the checker says, while below API 18 every notification event goes through.
                return;
            }

            this.dispatchEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onInterrupt() {
        Logger.logInfo("onInterrupt");

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Logger.logInfo("onServiceConnected");
    }

    private void handleNotificationEvent(AccessibilityEvent event) {
        // Only events that carry a Notification parcel are handled; toast events share this event
        // type but carry no Notification, so they are skipped.
        if (event.getParcelableData() != null && event.getParcelableData() instanceof Notification) {

            try {
                Notification notification = (Notification) event.getParcelableData();
                Logger.logInfo("---------------" + new NotificationInfo(notification));

                SystemNotification systemNotification = new SystemNotification(notification, event.getPackageName().toString());
                // This path only ever reports posts, never removals.
                NotificationCenter.getInstance().onPosted(systemNotification, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            handleNotificationEvent(event);
        }
    }

    public static void performAction(int action) {
        // Does nothing when the service is not running, since instance is then null.
        if (getInstance() != null) {
            getInstance().performGlobalAction(action);
        }
    }
}
