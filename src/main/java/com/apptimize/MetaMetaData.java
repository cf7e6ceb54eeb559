/*
 * Immutable record of the loaded metadata and the context it was loaded in: app id, checkpoint
 * name, location, app version, the parsed event, the active keys, a source and a current flag.
 * fromJson and toJson round-trip it through JSON, parsing the event as Metadata. getContextKey
 * turns the version and keys into a string that is equal for two records with the same version and
 * key set, whatever the set's iteration order.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MetaMetaData {
    private final String appId;
    private final String checkpointName;
    private final String location;
    private final String versionName;
    private final int versionCode;
    private final BaseEvent event;
    private final Set<Long> activeKeys;
    private final Object source;
    private final boolean current;

    MetaMetaData(String appId, String checkpointName, String location, String versionName, int versionCode, BaseEvent event, Set<Long> activeKeys, Object source, boolean current) {
        this.appId = appId;
        this.checkpointName = checkpointName;
        this.location = location;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.event = event;
        this.activeKeys = activeKeys;
        this.source = source;
        this.current = current;
    }

    static MetaMetaData fromJson(JSONObject json, ParseContext context) throws JSONException {
        Set<Long> keys = new HashSet<>();
        // activeKeys and event are required and throw JSONException when missing; the string
        // fields fall back to null, versionCode to 0 and current to false.
        JSONArray array = json.getJSONArray("activeKeys");
        for (int i = 0; i < array.length(); i++) {
            keys.add(array.getLong(i));
        }
        // source always comes back as a string, since toJson stores its toString.
        return new MetaMetaData(json.optString("appId", null), json.optString("checkpoint", null), json.optString("location", null), json.optString("versionName", null), json.optInt("versionCode"), Metadata.fromJson(json.getJSONObject("event"), context), keys, json.optString("source", null), json.optBoolean("current"));
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null strings and a null source are
        // left out and read back as null.
        return new JSONObject().put("appId", appId).put("checkpoint", checkpointName).put("location", location).put("versionName", versionName).put("versionCode", versionCode).put("event", event.toJson()).put("activeKeys", new JSONArray(activeKeys)).put("source", source == null ? null : source.toString()).put("current", current);
    }

    BaseEvent getEvent() {
        return event;
    }

    Object getContent() {
        return event;
    }

    String getCheckpointName() {
        return checkpointName;
    }

    String getLocation() {
        return location;
    }

    Set<Long> getActiveKeys() {
        return activeKeys;
    }

    Object getSource() {
        return source;
    }

    String getContextKey() {
        // Example: version "2.1", code 7 and keys {9, 3} give "2.1/7/[3, 9]"; the TreeSet sorts
        // the keys, so set order cannot change the result.
        return versionName + "/" + versionCode + "/" + new TreeSet<>(activeKeys);
    }
}
