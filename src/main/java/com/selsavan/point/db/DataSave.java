/*
 * Abstract key-value store with typed getters and setters for primitives, strings, string maps and
 * lists, and JSON objects. The static create picks SdcardDataSave for save_to_sdcard and
 * AppDataSave otherwise. getDefault gives the app-storage variant.
 */
package com.selsavan.point.db;

import storage.AppDataSave;
import storage.SdcardDataSave;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据存储接口
 */
public abstract class DataSave {
    public enum save_type {
        save_to_sdcard,
        save_to_app
    }

    /**
     * Any value other than save_to_sdcard, null included, yields AppDataSave.
     */
    public static DataSave create(save_type type) {
        if (type == save_type.save_to_sdcard) {
            return new SdcardDataSave();
        }
        return new AppDataSave();
    }

    public static DataSave getDefault() {
        // Builds a new instance on each call; nothing is cached here.
        return create(save_type.save_to_app);
    }

    public abstract boolean contains(String key);

    /**
     * The OrDefault getters take a fallback for missing keys; what the plain getters return for a
     * missing key is up to each subclass.
     */
    public abstract int getIntOrDefault(String key, int defaultValue);

    public abstract void putInt(String key, int value);

    public abstract int getInt(String key);

    public abstract boolean getBooleanOrDefault(String key, boolean defaultValue);

    public abstract boolean getBoolean(String key);

    public abstract void putBoolean(String key, boolean value);

    public abstract String getString(String key);

    public abstract void putString(String key, String value);

    public abstract void putFloat(String key, float value);

    public abstract float getFloat(String key);


    public abstract Map<String, String> getStringMap(String key);

    public abstract void putStringMap(String key, Map<String, String> map);

    public abstract List<String> getStringList(String key);

    public abstract void putStringList(String key, List<String> value);


    public abstract JSONObject getJsonObject(String key);

    public abstract void putJsonObject(String key, JSONObject json);





}
