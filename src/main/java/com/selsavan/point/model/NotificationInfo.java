/*
 * Gathers a notification, its extras bundle and optionally the SystemNotification it came from,
 * and turns them into one long diagnostic string. Either constructor fills the fields once.
 * describe() then reads them in three blocks: the extras, then the Notification's public fields,
 * then the SystemNotification's id, package, time and clearable and ongoing flags. It skips any
 * block whose source is null. Each entry is written as a label, the value and a comma separator,
 * and toString() delegates to describe() so the object can be logged directly.
 */
package com.selsavan.point.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Bundle;

import app.util.TimeFormat;

@TargetApi(19)
public class NotificationInfo {

    /**
     * Public and mutable; describe() reads them at call time, but reassigning notification does
     * not refresh extras, which stays the bundle taken in the constructor.
     */
    public Notification notification;
    public SystemNotification sbn;

    /**
     * Set only on API 19 and up and only when a notification exists; otherwise it stays null and
     * describe() leaves out the whole extras block.
     */
    public Bundle extras;

    /**
     * sbn may be null, in which case notification and extras stay null too and describe() returns
     * little more than its prefix. Otherwise the Notification comes from sbn.getNotification() and
     * its extras bundle is kept by reference.
     */
    public NotificationInfo(SystemNotification sbn) {
        this.sbn = sbn;
        if (sbn != null) {
            this.notification = sbn.getNotification();

        }
        if (Build.VERSION.SDK_INT >= 19&& notification != null) {
            extras = notification.extras;
        }
    }

    /**
     * Builds from a bare Notification, so sbn stays null and describe() never prints the id,
     * package or post-time block.
     */
    public NotificationInfo(Notification notification) {
        this.notification = notification;
        if (Build.VERSION.SDK_INT >= 19&& notification != null) {
            extras = notification.extras;
        }
    }

    /**
     * Builds everything in one StringBuilder; null values print as the word null through
     * StringBuilder.append(Object), so an absent extra still shows its label. Nothing here changes
     * the fields.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("NotificationInfo: ");
        try {
            if( extras != null) {
                if(Build.VERSION.SDK_INT >= 19) {

                    // Extras are read with the untyped get, so each value prints through its own
                    // toString; an array value prints in Java's default array form, not as its
                    // elements.
                    builder.append("mContentTitle:");
                    builder.append(extras.get(Notification.EXTRA_TITLE)); // CharSequence
                    builder.append(",  ");

                    builder.append("mContentText:");
                    builder.append(extras.get(Notification.EXTRA_TEXT)); // CharSequence
                    builder.append(",  ");

                    builder.append("mSubText:");
                    builder.append(extras.get(Notification.EXTRA_SUB_TEXT)); // CharSequence
                    builder.append(",  ");

                    builder.append("mContentInfo:");
                    builder.append(extras.get(Notification.EXTRA_INFO_TEXT)); // CharSequence
                    builder.append(",  ");

                    builder.append("mSmallIcon:");
                    builder.append(extras.get(Notification.EXTRA_SMALL_ICON)); // int
                    builder.append(",  ");

                    builder.append("mProgress:");
                    builder.append(extras.get(Notification.EXTRA_PROGRESS)); // int
                    builder.append(",  ");

                    builder.append("mProgressMax:");
                    builder.append(extras.get(Notification.EXTRA_PROGRESS_MAX)); // int
                    builder.append(",  ");

                    builder.append("mProgressIndeterminate:");
                    builder.append(extras.get(Notification.EXTRA_PROGRESS_INDETERMINATE));
                    builder.append(",  ");

                    builder.append("mUseChronometer:");
                    builder.append(extras.get(Notification.EXTRA_SHOW_CHRONOMETER));
                    builder.append(",  ");

                    builder.append("mShowWhen:");
                    builder.append(extras.get(Notification.EXTRA_SHOW_WHEN));
                    builder.append(",  ");

                    builder.append("mLargeIcon:");
                    builder.append(extras.get(Notification.EXTRA_LARGE_ICON));
                    builder.append(",  ");

                    builder.append("EXTRA_PEOPLE:");
                    builder.append(extras.get(Notification.EXTRA_PEOPLE)); // String[]
                    builder.append(",  ");

                }
                // The background image URI is read only from API 21, after the API 19 block, so it
                // is the last extras entry.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.append("EXTRA_BACKGROUND_IMAGE_URI:");
                    builder.append(extras.get(Notification.EXTRA_BACKGROUND_IMAGE_URI)); // String
                    builder.append(",  ");
                }
            }
            // The dashes in the label mark where the Notification's own fields start in the
            // single-line output; when is passed through TimeFormat.formatDateTime instead of
            // being printed as raw milliseconds.
            if( notification != null) {

                builder.append("---------when:");
                builder.append(TimeFormat.formatDateTime(notification.when));
                builder.append(",  ");
                builder.append("flags:");
                builder.append(notification.flags);
                builder.append(",  ");
                builder.append("sound:");
                builder.append(notification.sound);
                builder.append(",  ");
                builder.append("defaults:");
                builder.append(notification.defaults);
                builder.append(",  ");
                builder.append("iconLevel:");
                builder.append(notification.iconLevel);
                builder.append(",  ");
                builder.append("number:");
                builder.append(notification.number);
                builder.append(",  ");
                builder.append("tickerText:");
                builder.append(notification.tickerText);
                builder.append(",  ");

                // Priority, group and sort key, and visibility and category are each printed only
                // when the running SDK reaches the level checked, so the same notification yields
                // shorter output on older devices.
                if (Build.VERSION.SDK_INT >= 16) {
                    builder.append("priority:");
                    builder.append(notification.priority);
                    builder.append(",  ");

                }
                if (Build.VERSION.SDK_INT >= 20) {
                    builder.append("getGroup:");
                    builder.append(notification.getGroup());
                    builder.append(",  ");

                    builder.append("getSortKey:");
                    builder.append(notification.getSortKey());
                    builder.append(",  ");
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    builder.append("visibility:");
                    builder.append(notification.visibility);
                    builder.append(",  ");

                    builder.append("category:");
                    builder.append(notification.category);
                    builder.append(",  ");
                }
            }
            // These values come from SystemNotification: getId() is the status bar id or an
            // identity hash, and getTime() is the post time or the notification's when, depending
            // on which constructor built it.
            if( sbn != null) {

                builder.append("------------getId:");
                builder.append(sbn.getId());
                builder.append(",  ");

                builder.append("getPackageName:");
                builder.append(sbn.getPackageName());
                builder.append(",  ");

                builder.append("getPostTime:");
                builder.append(TimeFormat.formatDateTime(sbn.getTime()));
                builder.append(",  ");

                builder.append("isClearable:");
                builder.append(sbn.isClearable());
                builder.append(",  ");

                builder.append("isOngoing:");
                builder.append(sbn.isOngoing());
                builder.append(",  ");
            }
        } catch (Exception e) {
            // Any exception ends the description early but is not rethrown; the text built up to
            // that point is still returned.
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Delegates so string concatenation and logging show the full description.
     */
    @Override
    public String toString() {
        return describe();
    }
}
