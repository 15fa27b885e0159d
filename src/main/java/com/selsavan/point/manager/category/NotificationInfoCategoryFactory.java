/*
 * Groups NotificationWrapper items by package name into the inherited groups map. categorize goes
 * through dispatch, which ignores a null list and picks the grouping for the requested Category.
 * Grouping by package clears the map first, so buckets from an earlier call do not carry over.
 */
package com.selsavan.point.manager.category;

import com.selsavan.point.model.NotificationWrapper;

import java.util.ArrayList;
import java.util.List;

public class NotificationInfoCategoryFactory extends CategoryFactory<NotificationWrapper> {


    private void groupByPackage(List<NotificationWrapper> notifications) {
        groups.clear();

        for (NotificationWrapper notification : notifications) {

            // Null entries are skipped rather than grouped under a key.
            if(notification == null)
                continue;

            String pkg = notification.getPackageName();

            List<NotificationWrapper> bucket;
            // A key mapped to null also gets a fresh list, so bucket is never null at the add.
            // Items keep input order, e.g. x(a), y(b), z(a) gives a:[x,z], b:[y].
            if(groups.containsKey(pkg)) {
                bucket = groups.get(pkg);
                if(bucket == null) {
                    bucket = new ArrayList<NotificationWrapper>();
                    groups.put(pkg, bucket);
                }
            } else {
                bucket = new ArrayList<NotificationWrapper>();
                groups.put(pkg, bucket);
            }
            bucket.add(notification);
        }

    }

    private void groupByTime(List<NotificationWrapper> notifications) {
    }

    private void dispatch(List<NotificationWrapper> notifications, CategoryFactory.Category category) {
        if(notifications == null)
            return;
        // Category none matches no case and leaves groups as they were.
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
    public CategoryFactory<NotificationWrapper> categorize(List<NotificationWrapper> notifications, Category category) {
        dispatch(notifications, category);
        return this;
    }
}
