/*
 * Thin wrappers that read and write a String map under a key in DataSave's default store, which is
 * looked up on each call.
 */
package com.selsavan.point.util;

import com.selsavan.point.db.DataSave;

import java.util.Map;

/**
 * Saved app lists: package name to app label, stored in app storage under a key.
 */
public class AppListUtils {

    /**
     * Null when nothing was saved under the key.
     */
    public static Map<String, String> loadAppMap(String key) {
        return DataSave.getDefault().getStringMap(key);
    }

    public static void saveAppMap(String key, Map<String, String> apps) {
        DataSave.getDefault().putStringMap(key, apps);
    }
}
