/*
 * Groups StatusBarNotification items from the platform by package name into the inherited groups
 * map. categorize runs dispatch, which returns at once on a null list and otherwise chooses the
 * grouping from the Category. Package grouping empties the map before refilling it, so each call
 * reflects only the list passed in.
 */
package com.selsavan.point.manager.category;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

public class StatusBarCategoryFactory extends CategoryFactory<StatusBarNotification> {


    private void groupByPackage(List<StatusBarNotification> notifications) {
        groups.clear();

        for (StatusBarNotification notification : notifications) {

            // Null notifications are skipped, not grouped.
            if(notification == null)
                continue;

            String pkg = notification.getPackageName();

            List<StatusBarNotification> bucket;
            // A key present but mapped to null is given a new list too. Order within a bucket
            // follows the input, e.g. x(a), y(b), z(a) becomes a:[x,z], b:[y].
            if(groups.containsKey(pkg)) {
                bucket = groups.get(pkg);
                if(bucket == null) {
                    bucket = new ArrayList<StatusBarNotification>();
                    groups.put(pkg, bucket);
                }
            } else {
                bucket = new ArrayList<StatusBarNotification>();
                groups.put(pkg, bucket);
            }
            bucket.add(notification);
        }

    }

    private void groupByTime(List<StatusBarNotification> notifications) {
    }

    private void dispatch(List<StatusBarNotification> notifications, Category category) {
        if(notifications == null)
            return;
        // With Category none no case runs, so groups keeps its earlier contents.
        switch (category) {
            case application:
                groupByPackage(notifications);
                break;
            case time:
                groupByTime(notifications);
                break;
        }
    }

    @Override
    public CategoryFactory<StatusBarNotification> categorize(List<StatusBarNotification> notifications, Category category) {
        dispatch(notifications, category);
        return this;
    }
}
