/*
 * Groups NotificationStoreInfo items by package name into the inherited groups map. categorize
 * delegates to dispatch, which skips a null list and selects the grouping by Category. Grouping by
 * package starts from a cleared map, so stale buckets from earlier calls are dropped.
 */
package com.selsavan.point.manager.category;

import com.selsavan.point.model.NotificationStoreInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreInfoCategoryFactory extends CategoryFactory<NotificationStoreInfo> {


    private void groupByPackage(List<NotificationStoreInfo> notifications) {
        groups.clear();

        for (NotificationStoreInfo notification : notifications) {

            // Null items are left out of every bucket.
            if(notification == null)
                continue;

            String pkg = notification.getPackageName();

            List<NotificationStoreInfo> bucket;
            // Even a key that maps to null ends up with a real list, so the add below never meets
            // null. Input order is kept per bucket, e.g. x(a), y(b), z(a) gives a:[x,z], b:[y].
            if(groups.containsKey(pkg)) {
                bucket = groups.get(pkg);
                if(bucket == null) {
                    bucket = new ArrayList<NotificationStoreInfo>();
                    groups.put(pkg, bucket);
                }
            } else {
                bucket = new ArrayList<NotificationStoreInfo>();
                groups.put(pkg, bucket);
            }
            bucket.add(notification);
        }

    }

    private void groupByTime(List<NotificationStoreInfo> notifications) {
    }

    private void dispatch(List<NotificationStoreInfo> notifications, Category category) {
        if(notifications == null)
            return;
        // Category none falls through the switch and leaves groups untouched.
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
    public CategoryFactory<NotificationStoreInfo> categorize(List<NotificationStoreInfo> notifications, Category category) {
        dispatch(notifications, category);
        return this;
    }
}
