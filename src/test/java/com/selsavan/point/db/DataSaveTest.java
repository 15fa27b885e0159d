package com.selsavan.point.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class DataSaveTest extends Host.Case {

    @Test
    public void valuesAreReadBackByANewInstanceOfEachBackend() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (DataSave.save_type type : DataSave.save_type.values()) {
            DataSave save = DataSave.create(type);
            save.putInt("int", 7);
            save.putBoolean("bool", true);
            save.putString("string", "text");
            save.putFloat("float", 1.5f);
            Map<String, String> map = new HashMap<>();
            map.put("pkg", "name");
            save.putStringMap("map", map);
            save.putStringList("list", Arrays.asList("a", "b"));
            save.putJsonObject("json", new JSONObject().put("k", 3));

            DataSave read = DataSave.create(type);
            assertTrue(read.contains("int"));
            assertEquals(7, read.getInt("int"));
            assertTrue(read.getBoolean("bool"));
            assertEquals("text", read.getString("string"));
            assertEquals(1.5f, read.getFloat("float"), 0f);
            assertEquals(map, read.getStringMap("map"));
            assertEquals(HashMap.class, read.getStringMap("map").getClass());
            assertEquals(Arrays.asList("a", "b"), read.getStringList("list"));
            assertEquals(3, read.getJsonObject("json").getInt("k"));
        }
    }

    @Test
    public void missingKeysGiveTheCallersDefaults() {
        for (DataSave.save_type type : DataSave.save_type.values()) {
            DataSave save = DataSave.create(type);
            assertFalse(save.contains("none"));
            assertEquals(0, save.getInt("none"));
            assertEquals(5, save.getIntOrDefault("none", 5));
            assertFalse(save.getBoolean("none"));
            assertTrue(save.getBooleanOrDefault("none", true));
            assertNull(save.getString("none"));
            assertNull(save.getStringList("none"));
            assertNull(save.getStringMap("none"));
            assertNull(save.getJsonObject("none"));
        }
    }
}
