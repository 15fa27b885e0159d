/*
 * Keeps per-package unread counts in the JSON object inherited from LightData. add increments a
 * package's count, setHasRead deletes its entry, and toString serialises the whole object for
 * storage. Both updates ignore a null package name.
 */
package com.selsavan.point.model;

import android.text.TextUtils;

import com.selsavan.point.db.light.LightData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Number of new notifications per package, kept as {"package": count}. toString gives the JSON
 * text that the String constructor reads back, which is how LightDataCache stores it.
 */
public class NewCountInfo extends LightData {

    public NewCountInfo(String stored) {
        super(stored);
        // Empty or null text, or text that fails to parse, leaves mJsonData untouched here.
        if (!TextUtils.isEmpty(stored)) {
            try {
                mJsonData = new JSONObject(stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One more new notification of the package.
     */
    public void add(String packageName) {
        if (packageName == null) {
            return;
        }
        try {
            // optInt gives 0 for an absent package, so the first call stores 1, and a stored 2
            // becomes 3.
            mJsonData.put(packageName, mJsonData.optInt(packageName, 0) + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onDataUpdate();
    }

    /**
     * The package's notifications have been seen: its count goes back to none.
     */
    public void setHasRead(String packageName) {
        if (packageName == null) {
            return;
        }
        mJsonData.remove(packageName);
        onDataUpdate();
    }

    @Override
    protected void onDataUpdate() {
        // The counts are the JSON itself; nothing derived needs refreshing.
    }

    @Override
    public String toString() {
        return mJsonData.toString();
    }
}
