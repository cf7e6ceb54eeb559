/*
 * JSON object prefilled with the tracker's device id and the device properties as a nested object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectionPayload extends JSONObject {
    ConnectionPayload(ConnectionHandler handler) throws JSONException {
        put("deviceId", handler.tracker.deviceId);
        put("properties", new JSONObject(DeviceInfo.getProperties()));
    }
}
