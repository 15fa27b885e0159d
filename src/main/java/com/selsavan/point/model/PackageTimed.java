/*
 * Two getters that let notification-like records be handled alike by package and time.
 */
package com.selsavan.point.model;

/**
 * Something that belongs to a package at a point in time (a notification).
 */
public interface PackageTimed {
    String getPackageName();

    long getTime();
}
