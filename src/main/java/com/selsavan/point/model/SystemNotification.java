/*
 * Adapts a platform notification into a package name, time, id and best-effort title and text; the
 * source is either a bare Notification with a package name or a StatusBarNotification. On API 18
 * and up, title and text come from the notification extras. Below that, or when an extra is
 * missing, they fall back to text lines extracted once from the notification and cached, skipping
 * lines that contain a clock time such as 12:30. isDisplayable combines these results to reject
 * notifications with no text and those with a positive progress maximum.
 */
package com.selsavan.point.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import app.util.NotificationUtils;
import app.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SystemNotification implements PackageTimed {
    private String packageName;
    private Notification notification;
    /**
     * Lazily filled by getLines() and then reused by both fallback pickers.
     */
    private List<String> lines;
    /**
     * Stays null for the Notification constructor, which makes isClearable and isOngoing return
     * their defaults.
     */
    private StatusBarNotification statusBarNotification;
    private long time;
    private int id;

    public SystemNotification(Notification notification, String packageName) {
        if (notification == null) {
            throw new IllegalArgumentException("notification is null");
        }
        this.notification = notification;
        this.packageName = packageName;
        // Below API 18 the time is the construction time; otherwise it is the notification's when.
        if (VersionUtils.isBelowApi18()) {
            this.time = System.currentTimeMillis();
        } else {
            try {
                this.time = notification.when;
            } catch (Exception e) {
                e.printStackTrace();
                this.time = System.currentTimeMillis();
            }
        }
        // The class does not override hashCode, so this is an identity hash; two wrappers of the
        // same Notification normally get different ids.
        id = this.hashCode();
    }

    public SystemNotification(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            throw new IllegalArgumentException("StatusBarNotification is null");
        }
        this.statusBarNotification = statusBarNotification;
        this.notification = statusBarNotification.getNotification();
        // If there is no content intent, the NullPointerException is swallowed and the posting
        // package set just before is kept.
        try {
            this.packageName = statusBarNotification.getPackageName();
            // prefer the package the content intent targets
            this.packageName = statusBarNotification.getNotification().contentIntent.getTargetPackage();
        } catch (Exception ignored) {
        }
        // Unlike the other constructor, the time here is always the post time reported by the
        // status bar.
        this.time = statusBarNotification.getPostTime();
        id = statusBarNotification.getId();
    }


    private String pickFallbackTitle() {
        List<String> lines = getLines();
        if (lines == null || lines.size() <= 0) {
            return "";
        }
        if (lines.size() > 2) {
            String firstLine = lines.get(0);
            String secondLine = lines.get(1);
            if (!isTimeText(firstLine)) {
                return firstLine;
            }
            if (!isTimeText(secondLine)) {
                return secondLine;
            }
        }
        return lines.get(0);
    }

    /**
     * Prefers the third line, then the second, skipping clock times. With two lines only the
     * second is considered. With zero or one line, or when every candidate is a time, the result
     * is empty. For example, lines Alice, hi, 12:30 give hi.
     */
    private String pickFallbackText() {
        List<String> lines = getLines();
        if (lines == null) {
            return "";
        }
        String secondLine;
        String thirdLine;
        if (lines.size() > 2) {
            secondLine = lines.get(1);
            thirdLine = lines.get(2);
            if (!isTimeText(thirdLine)) {
                return thirdLine;
            }
            if (!isTimeText(secondLine)) {
                return secondLine;
            }
        } else {
            if (lines.size() > 1) {
                secondLine = lines.get(1);
                if (!isTimeText(secondLine)) {
                    return secondLine;
                }
            }
        }
        return "";
    }

    /**
     * Caches the extracted lines on the first call; a null result is not cached, so extraction
     * runs again on the next call.
     */
    private List<String> getLines() {
        if (this.lines == null) {
            this.lines = NotificationUtils.readNotificationTexts(notification);
        }
        return this.lines;
    }

    /**
     * True when any substring is an hour from 0 to 23, a colon and two minute digits; the pattern
     * has one group, so a successful find always adds a match. Because find searches anywhere,
     * 24:00 matches through 4:00, and "at 9:05 pm" matches too. A null text throws inside the try
     * and yields false.
     */
    private boolean isTimeText(String text) {
        try {
            Pattern p = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

            Matcher m = p.matcher(text);
            List<String> matches;
            if (m.find() && m.groupCount() >= 1) {
                matches = new ArrayList<>();

                for (int i = 1; i <= m.groupCount(); i++) {
                    matches.add(m.group(i));
                }
            } else {
                matches = Collections.emptyList();
            }
            if (matches.size() > 0) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public int getId() {
        return id;
    }

    /**
     * Same value as getId().
     */
    public int getNotificationId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public long getTime() {
        return time;
    }

    /**
     * Below API 18 the extras are not consulted. Otherwise a missing EXTRA_TEXT or null extras
     * throws in get or toString; that exception is ignored and leaves the empty string, so the
     * line fallback runs.
     */
    public String getText() {
        String text = "";
        try {
            if (VersionUtils.isBelowApi18()) {
                text = pickFallbackText();
            } else {
                try {
                    text = notification.extras.get(Notification.EXTRA_TEXT).toString();
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(text)) {
                    text = pickFallbackText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Same lookup order as getText, using EXTRA_TITLE and the title fallback.
     */
    public String getTitle() {
        String title = "";
        try {
            if (VersionUtils.isBelowApi18()) {
                title = pickFallbackTitle();
            } else {
                try {
                    title = notification.extras.get(Notification.EXTRA_TITLE).toString();
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(title)) {
                    title = pickFallbackTitle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * return true if this notification can be cleared by the user onscreen
     */
    public boolean isClearable() {
        // Below API 18, and for instances built from a bare Notification, the result is true.
        if (VersionUtils.isBelowApi18()) {
            return true;
        }
        return statusBarNotification != null ? statusBarNotification.isClearable() : true;
    }

    /**
     * return true if this notification is ongoing, and therefore not user-dismissable
     */
    public boolean isOngoing() {
        // Below API 18, and for instances built from a bare Notification, the result is false.
        if (VersionUtils.isBelowApi18()) {
            return false;
        }
        return statusBarNotification != null ? statusBarNotification.isOngoing() : false;
    }

    /**
     * The text check differs by API level: below 18 any extracted line is enough; otherwise a
     * non-empty title or text is needed, and these may themselves come from the lines.
     */
    public boolean isDisplayable() {
        List<String> lines = getLines();
        if (VersionUtils.isBelowApi18()) {
            if (lines == null || lines.size() <= 0) {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getTitle())) {
                return false;
            }
        }
        try {//        不管通知栏 进度条
            if (VersionUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT
                    && notification != null && notification.extras != null) {
                // A positive EXTRA_PROGRESS_MAX makes the notification not displayable. A value
                // that is not an Integer throws ClassCastException, which is caught, and the
                // notification then counts as displayable.
                Object obj = notification.extras.get(Notification.EXTRA_PROGRESS_MAX);
                if (obj != null && (Integer) obj > 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
