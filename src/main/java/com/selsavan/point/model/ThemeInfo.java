/*
 * Plain data with public fields; size and version are carried as given, and there is no logic
 * here.
 */
package com.selsavan.point.model;

/**
 * One entry of the theme list: display name, preview picture URL, theme app package, and the
 * lowest host version code (main_version) the theme needs.
 */
public class ThemeInfo {
    public String name;
    public String pic;
    public String pkgName;
    public int size;
    public int version;
    public int main_version;
}
