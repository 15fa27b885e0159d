/*
 * Plain pair of an app and its key, with no logic.
 */
package com.selsavan.point.model;

/**
 * An app with its sort and search key (the pinyin of its label).
 */
public class AppKeyInfo {
    public AppInfo appInfo;
    public String key;
}
