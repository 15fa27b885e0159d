/*
 * Stores key-value settings in the private SharedPreferences file named by NAME, implementing
 * DataSave's typed getters and setters on top of it. Every write is its own edit, committed with
 * apply, so memory updates at once and the disk write follows asynchronously; a run of puts is not
 * one atomic change. Lists, maps and JSON objects pass through the package-level helpers below and
 * are stored as JSON text under a string key, so getString on such a key gives that text.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DataSave on the app's SharedPreferences. A missing key gives 0, false or null; lists, maps and
 * JSON objects are stored as JSON text.
 */
public class AppDataSave extends DataSave {
    /**
     * Changing this name opens a different file, and the values already saved would no longer be
     * found.
     */
    static final String NAME = "data_save";

    private final SharedPreferences preferences;

    public AppDataSave() {
        preferences = MyApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public int getIntOrDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key) {
        // SharedPreferences throws ClassCastException when the key holds another type, for example
        // a string.
        return preferences.getInt(key, 0);
    }

    @Override
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public String getString(String key) {
        // The map, list and JSON getters all read through here, so they throw as well when the key
        // holds a non-string value.
        return preferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        // A null value removes the key in SharedPreferences, so putStringMap, putStringList and
        // putJsonObject with null clear it, and later reads give null.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    @Override
    public float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    @Override
    public Map<String, String> getStringMap(String key) {
        return toMap(getString(key));
    }

    @Override
    public void putStringMap(String key, Map<String, String> map) {
        putString(key, fromMap(map));
    }

    @Override
    public List<String> getStringList(String key) {
        return toList(getString(key));
    }

    @Override
    public void putStringList(String key, List<String> value) {
        putString(key, fromList(value));
    }

    @Override
    public JSONObject getJsonObject(String key) {
        return toJson(getString(key));
    }

    @Override
    public void putJsonObject(String key, JSONObject json) {
        putString(key, json == null ? null : json.toString());
    }

    // JSON text of lists and maps, shared with SdcardDataSave. Null stays null; text that does
    // not parse reads as null.

    static String fromMap(Map<String, String> map) {
        // Each entry becomes a string member; for example, a map with a=1 becomes {"a":"1"}.
        return map == null ? null : new JSONObject(map).toString();
    }

    static HashMap<String, String> toMap(String text) {
        JSONObject json = toJson(text);
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // A JSON null comes back as a Java null, not as the text "null"; any other value is
            // read as a string, so a number 5 reads as "5".
            map.put(k, json.isNull(k) ? null : json.optString(k));
        }
        return map;
    }

    static String fromList(List<String> list) {
        return list == null ? null : new JSONArray(list).toString();
    }

    static List<String> toList(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // A JSON null element stays a null entry, which keeps the list's length and
                // positions.
                list.add(array.isNull(i) ? null : array.optString(i));
            }
            return list;
        } catch (JSONException e) {
            // Text that fails to parse is logged and read as null, the same as a missing key, so
            // callers cannot tell the two apart.
            e.printStackTrace();
            return null;
        }
    }

    static JSONObject toJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text holding a JSON array or a bare value fails here and reads as null.
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
