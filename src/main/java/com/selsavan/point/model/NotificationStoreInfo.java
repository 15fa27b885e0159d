/*
 * Copies what it needs from a SystemNotification into plain fields, which the getters and setters
 * expose for writing a row and reading it back. PendingIntentTransform turns the content intent
 * into a serializable PendingInfo snapshot. getPendingIntentList asks the same class to build
 * PendingIntents from that snapshot for this package. getPackageName and getTime serve the
 * PackageTimed interface.
 */
package com.selsavan.point.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;

import com.selsavan.point.MyApplication;
import com.selsavan.point.manager.notification.PendingIntentTransform;

import java.io.Serializable;
import java.util.List;

/**
 * A notification as the store keeps it, one row of the "notification" table: texts, package,
 * post time and notification id, the large icon and big picture, and the content intent as a
 * serializable snapshot (detail_info), so a stored entry can still be opened after a restart.
 */
public class NotificationStoreInfo implements PackageTimed {
    /**
     * Row id (_id); -1 until the row is inserted or read.
     */
    private int id = -1;
    private int notificationId;
    private String title;
    private String text;
    private String packageName;
    private long time;
    private Bitmap icon;
    private Bitmap preview;
    private NotificationDetailInfo detailInfo;

    /**
     * What a PendingIntent cannot keep across a restart: its Intent, as PendingInfo.
     */
    public static class NotificationDetailInfo implements Serializable {
        /**
         * A fixed serial version keeps stored snapshots readable, as long as the fields stay
         * compatible, instead of relying on a computed value.
         */
        private static final long serialVersionUID = 1L;

        public PendingIntentTransform.PendingInfo pendingInfo;
    }

    public void fillDataFromNotification(SystemNotification notification) {
        // A null source changes nothing, and the fields keep their earlier values.
        if (notification == null) {
            return;
        }
        notificationId = notification.getNotificationId();
        title = notification.getTitle();
        text = notification.getText();
        packageName = notification.getPackageName();
        time = notification.getTime();

        // Without a Notification object, only the id, texts, package and time are copied; icon,
        // preview and detailInfo keep their earlier values.
        Notification n = notification.getNotification();
        if (n == null) {
            return;
        }
        icon = n.largeIcon;
        // extras and EXTRA_PICTURE exist from API 19, and the big picture is taken only when it
        // really is a Bitmap.
        if (Build.VERSION.SDK_INT >= 19 && n.extras != null) {
            Object picture = n.extras.get(Notification.EXTRA_PICTURE);
            if (picture instanceof Bitmap) {
                preview = (Bitmap) picture;
            }
        }
        // A fresh snapshot is made whenever a Notification is present, even if its contentIntent
        // is null.
        detailInfo = new NotificationDetailInfo();
        detailInfo.pendingInfo = PendingIntentTransform.parsePendingInfo(n.contentIntent);
    }

    /**
     * Rebuilds the content intent from the snapshot; null when none was kept.
     */
    public List<PendingIntent> getPendingIntentList() {
        // A missing snapshot and a snapshot without pendingInfo both give null, not an empty list.
        if (detailInfo == null || detailInfo.pendingInfo == null) {
            return null;
        }
        return PendingIntentTransform.toPendingIntents(MyApplication.getInstance(), detailInfo.pendingInfo, packageName);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public NotificationDetailInfo getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(NotificationDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }
}
