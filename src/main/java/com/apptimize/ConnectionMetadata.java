/*
 * JSON object prefilled with the SDK version and the device's Android API level.
 */
package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectionMetadata extends JSONObject {
    ConnectionMetadata(ConnectionHandler handler) throws JSONException {
        put("sdkVersion", VersionInfo.getVersion());
        put("apiLevel", Build.VERSION.SDK_INT);
    }
}
