/*
 * Keeps one LightData object per class, keyed by class name and backed by the default DataSave.
 * get serves the object from memory, or builds it from the stored string through the class's
 * String constructor. loadAsync runs get on TaskExecutor and posts the result to the main handler.
 * saveAsync updates the map and writes toString() under the same key.
 */
package com.selsavan.point.db.light;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import callback.DataCallback;
import app.util.Logger;
import app.util.TaskExecutor;

public class LightDataCache {

    /**
     * Keys are fully qualified class names, the same keys used in DataSave; entries are read and
     * written from TaskExecutor tasks as well as from callers.
     */
    private HashMap<String, LightData> cache = new HashMap<>();

    private static LightDataCache instance;

    private LightDataCache() {

    }

    public static LightDataCache getInstance() {
        if (instance == null) {
            instance = new LightDataCache();
        }
        return instance;
    }

    public LightData get(Class<? extends LightData> clz) {
        if (clz == null) {
            throw new IllegalArgumentException();
        }

        LightData lightData = cache.get(clz.getName());
        // If the constructor lookup or call throws, the error is printed, nothing is cached and
        // null is returned, so the next get tries again.
        if (lightData == null) {
            try {
                String str = DataSave.getDefault().getString(clz.getName());
                Constructor<? extends LightData> con = clz.getConstructor(String.class);
                lightData = con.newInstance(str);
                cache.put(clz.getName(), lightData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.logInfo(String.valueOf(lightData));
        return lightData;

    }

    public void loadAsync(final Class<? extends LightData> clz, final DataCallback<LightData> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LightData lightData = get(clz);
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs on the main thread and may be null, in which case the
                        // loaded object is dropped.
                        if (callback != null) {
                            callback.onDataLoaded(lightData);
                        }
                    }
                });
            }
        });

    }

    public void saveAsync(final LightData lightData) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(lightData!=null){
                    Logger.logInfo(lightData.toString());
                    // The map is updated before the write, so a later get returns this object even
                    // before the string is stored.
                    cache.put(lightData.getClass().getName(), lightData);
                    DataSave.getDefault().putString(lightData.getClass().getName(),lightData.toString());

                }

            }
        });

    }

}
