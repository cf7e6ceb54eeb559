/*
 * Reads device facts from android.os.Build. It gives a one-line description for logs, optionally
 * followed by a stack trace, and the build fingerprint. It also builds a fresh property map of
 * manufacturer, model, OS release and API level, which Environment passes into every evaluation
 * context.
 */
package com.apptimize;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class DeviceInfo {
    static String describe() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + DeviceAbi.describe();
    }

    static String describe(Throwable error) {
        return describe() + "\n" + Log.getStackTraceString(error);
    }

    static Map<String, Object> getProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("manufacturer", Build.MANUFACTURER);
        properties.put("model", Build.MODEL);
        properties.put("osVersion", Build.VERSION.RELEASE);
        properties.put("apiLevel", Build.VERSION.SDK_INT);
        return properties;
    }

    // What stored metadata came from: this build of this device.
    static Object current() {
        return Build.FINGERPRINT;
    }
}
