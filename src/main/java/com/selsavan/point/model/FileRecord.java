/*
 * Plain mutable holder tying a file to a text label and an integer state.
 */
package com.selsavan.point.model;

import java.io.File;

public class FileRecord {
    public File file;
    public String label;
    public int state;
}
