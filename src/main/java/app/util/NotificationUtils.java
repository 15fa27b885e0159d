/*
 * Reads and orders notifications. readNotificationTexts inflates a notification's remote layout
 * with the application context and collects the non-empty text of its text views by walking the
 * view tree. groupAndSortByApp groups wrappers by app and orders the groups by time, and
 * sortByTime orders a list in place by timestamp.
 */
package app.util;

import android.app.Notification;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.manager.category.CategoryFactory;
import com.selsavan.point.model.NotificationWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NotificationUtils {
    /**
     * Depth-first, in child order. Only children are examined, so a root that is itself a TextView
     * adds nothing, and views that are neither groups nor TextView subclasses are skipped. Text is
     * trimmed, empty strings are dropped, and results are appended to the caller's list.
     */
    public static void collectTexts(View view, List<String> texts) {
        if (view == null) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    collectTexts(child, texts);
                } else if (child instanceof TextView) {
                    String text = ((TextView) child).getText().toString().trim();
                    if (text.length() > 0) {
                        texts.add(text);
                    }
                }
            }
        }
    }

    public static List<String> readNotificationTexts(Notification notification) {
        List<String> texts = new ArrayList<>();
        if (notification == null) {
            return texts;
        }

        View contentView = null;
        // The normal content view wins. The big content view, available from API 16, is used only
        // when the normal one is null; with neither, the returned list is empty.
        if (notification.contentView != null) {
            contentView = notification.contentView.apply(MyApplication.getInstance(), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (notification.bigContentView != null) {
                contentView = notification.bigContentView.apply(MyApplication.getInstance(), null);
            }
        }

        if (contentView != null) {
            collectTexts(contentView, texts);
            for (String text : texts) {
                Logger.logInfo("readNotificationTexts, content: " + text);
            }
        }
        return texts;
    }

    public static List<NotificationWrapper> groupAndSortByApp(List<NotificationWrapper> notifications) {
        List<NotificationWrapper> resultList = new ArrayList<>();
        if (notifications == null) {
            return resultList;
        }

        Map<String, List<NotificationWrapper>> groups = CategoryFactory.create(CategoryFactory.Type.auto)
                .categorize(notifications, CategoryFactory.Category.application).getGroups();
        List<List<NotificationWrapper>> groupList = new ArrayList<>();
        for (String k : groups.keySet()) {
            List<NotificationWrapper> group = groups.get(k);
            if (group != null) {
                groupList.add(group);
            }
        }

        // Newest group first, judged by each group's first notification
        Collections.sort(groupList, new Comparator<List<NotificationWrapper>>() {
            @Override
            public int compare(List<NotificationWrapper> lhs, List<NotificationWrapper> rhs) {
                // Empty groups and null first entries compare as equal, and Collections.sort is
                // stable, so such groups keep their relative order.
                if (lhs == null || rhs == null || lhs.size() <= 0 || rhs.size() <= 0) {
                    return 0;
                }

                NotificationWrapper obj1 = lhs.get(0);
                NotificationWrapper obj2 = rhs.get(0);
                if (obj1 == null || obj2 == null) {
                    return 0;
                }

                // The arguments are reversed to put the newest first: a group whose first entry
                // has time 300 sorts before one whose first entry has time 100.
                return Long.compare(obj2.getTime(), obj1.getTime());
            }
        });

        // The groups are concatenated, each keeping the internal order the categorizer returned.
        for (List<NotificationWrapper> notis : groupList) {
            resultList.addAll(notis);
        }
        return resultList;
    }

    public static void sortByTime(List<NotificationWrapper> notifications, final boolean descending) {
        if (notifications == null) {
            return;
        }

        Collections.sort(notifications, new Comparator<NotificationWrapper>() {
            @Override
            public int compare(NotificationWrapper lhs, NotificationWrapper rhs) {
                long result;
                if (descending) {
                    // Example: lhs time 5 and rhs time 9 with descending gives 4, signum 1, so lhs
                    // sorts after rhs; signum turns the long difference into the int the
                    // comparator must return.
                    result = rhs.getTime() - lhs.getTime();
                } else {
                    result = lhs.getTime() - rhs.getTime();
                }
                return Long.signum(result);
            }
        });
    }
}
