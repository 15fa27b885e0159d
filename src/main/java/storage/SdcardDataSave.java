package storage;

import android.content.Context;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * DataSave on one JSON file in the app's external files dir (the internal files dir when there is
 * no external storage). Every read loads the file and every write rewrites it, so all instances
 * see the same values. A missing key gives 0, false or null; lists, maps and JSON objects are
 * stored as JSON text.
 */
public class SdcardDataSave extends DataSave {
    private static final String FILE_NAME = "data_save.json";
    private static final Object LOCK = new Object();

    private final File file;

    public SdcardDataSave() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        file = new File(dir, FILE_NAME);
    }

    @Override
    public boolean contains(String key) {
        return load().has(key);
    }

    @Override
    public int getIntOrDefault(String key, int defaultValue) {
        return load().optInt(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    @Override
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return load().optBoolean(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public String getString(String key) {
        JSONObject json = load();
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, (double) value);
    }

    @Override
    public float getFloat(String key) {
        return (float) load().optDouble(key, 0);
    }

    @Override
    public Map<String, String> getStringMap(String key) {
        return AppDataSave.toMap(getString(key));
    }

    @Override
    public void putStringMap(String key, Map<String, String> map) {
        put(key, AppDataSave.fromMap(map));
    }

    @Override
    public List<String> getStringList(String key) {
        return AppDataSave.toList(getString(key));
    }

    @Override
    public void putStringList(String key, List<String> value) {
        put(key, AppDataSave.fromList(value));
    }

    @Override
    public JSONObject getJsonObject(String key) {
        return AppDataSave.toJson(getString(key));
    }

    @Override
    public void putJsonObject(String key, JSONObject json) {
        put(key, json == null ? null : json.toString());
    }

    /** The stored values; empty when the file is missing or unreadable. */
    private JSONObject load() {
        synchronized (LOCK) {
            if (!file.exists()) {
                return new JSONObject();
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            } finally {
                close(in);
            }
        }
    }

    /** Stores the value (null removes the key) and rewrites the file. */
    private void put(String key, Object value) {
        synchronized (LOCK) {
            JSONObject json = load();
            OutputStream out = null;
            try {
                json.put(key, value);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
                out.write(json.toString().getBytes("UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                close(out);
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
