/*
 * Base for grouping notification-like items into lists keyed by a string. The create method picks
 * a concrete subclass from a Type, and that subclass fills the shared groups map in categorize.
 * Since categorize returns this, callers can chain categorize(...).getGroups().
 */
package com.selsavan.point.manager.category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CategoryFactory<E> {

    /**
     * The map handed out by getGroups, not a copy.
     */
    protected Map<String, List<E>> groups;

    public static enum Category {
        application,
        time,
        none
    }

    public static enum Type {
        system, //系统通知
        local, // 本地缓存的通知
        auto
    }

    /**
     * Any Type other than system or local, including auto, yields a
     * NotificationInfoCategoryFactory.
     */
    public static CategoryFactory create(Type type) {
        CategoryFactory factory = null;
        if (type == Type.system) {
            factory = new StatusBarCategoryFactory();
        } else if(type == Type.local) {
            factory =  new StoreInfoCategoryFactory();
        } else {
            factory =  new NotificationInfoCategoryFactory();
        }
        return factory;
    }

    protected CategoryFactory() {
        groups = new HashMap<String, List<E>>();
    }

    public abstract CategoryFactory<E> categorize(List<E> notifications, Category category) ;

    public Map<String, List<E>> getGroups() {
        return groups;
    }

}
