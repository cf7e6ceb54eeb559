/*
 * Static helpers for a per-install device id kept in preferences, file reading, exception text,
 * filtering a map by value type, and counting non-null values.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class SdkUtils {
    private static String deviceId;

    /**
     * The first call generates a random UUID and stores it, and later calls reuse the stored one.
     * The id therefore lasts until the preferences are cleared.
     */
    static void loadDeviceId(Context context) {
        PreferenceStore store = PreferenceStore.getInstance();
        String id = store.getString(context, "deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.putString(context, "deviceId", id);
        }
        deviceId = id;
    }

    /**
     * Returns null until loadDeviceId has run.
     */
    static String getDeviceId() {
        return deviceId;
    }

    static String readFile(File file) {
        // A missing path or a directory gives null, and so does a read error.
        if (!file.isFile()) {
            return null;
        }
        try {
            // Reads the whole file as UTF-8 and trims surrounding whitespace.
            return new String(CryptoUtil.readAll(new FileInputStream(file)), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    static String describeException(Throwable e) {
        return e.getClass().getName() + ": " + e.getMessage();
    }

    static <T> Map<String, T> castValues(Map<String, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Drops entries whose value is not of the type, including null values. For example,
            // {a:1, b:"x"} filtered with Integer gives {a:1}.
            if (type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * For example, countNonNull(null, "x", 3) returns 2.
     */
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static JSONObject create() {
        return new JSONObject();
    }
}
