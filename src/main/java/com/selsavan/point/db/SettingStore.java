/*
 * Wraps one DataSave backend with int reads and writes and a set-only boolean flag. Every factory
 * call makes a fresh wrapper, and nothing is cached here.
 */
package com.selsavan.point.db;

/**
 * Settings of the time-limit and home-tab screens, kept in a DataSave backend.
 */
public class SettingStore {

    private final DataSave dataSave;

    private SettingStore(DataSave dataSave) {
        this.dataSave = dataSave;
    }

    /**
     * The store on app storage (DataSave's default backend, looked up on each call).
     */
    public static SettingStore getInstance() {
        return new SettingStore(DataSave.getDefault());
    }

    /**
     * A store on the given backend.
     */
    public static SettingStore edit(DataSave.save_type type) {
        return new SettingStore(DataSave.create(type));
    }

    public int getInt(String key, int defaultValue) {
        return dataSave.getIntOrDefault(key, defaultValue);
    }

    public void putInt(String key, int value) {
        dataSave.putInt(key, value);
    }

    /**
     * Turns the flag on.
     */
    public void setFlag(String key) {
        // Only true is ever written here; no method of this class clears a flag.
        dataSave.putBoolean(key, true);
    }
}
