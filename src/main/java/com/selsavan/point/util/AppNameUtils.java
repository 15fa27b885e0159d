/*
 * Builds the display text from the map's values only; the keys are ignored.
 */
package com.selsavan.point.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Text of app names for display.
 */
public class AppNameUtils {

    /**
     * The names (the map's values) in alphabetical order, joined by ", "; empty for no apps.
     */
    public static CharSequence joinNames(Map apps) {
        List<String> names = new ArrayList<String>();
        for (Object name : apps.values()) {
            // String.valueOf turns each value into text, so a null label shows as "null".
            names.add(String.valueOf(name));
        }
        // Sorting ignores case: the labels Maps, camera and Clock give "camera, Clock, Maps".
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return TextUtils.join(", ", names);
    }
}
