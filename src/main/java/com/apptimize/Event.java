/*
 * Builds the JSON for one uploadable event: a type name, envelope fields set through the setters,
 * an optional origin, and extra fields added through the fluent put. toJson writes the envelope
 * first and then the extra fields in the order they were first put.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// An event for upload; T is its own type, V the type of its fields' values.
abstract class Event<T extends Event<T, V>, V> {
    private final String type;
    /**
     * LinkedHashMap keeps insertion order; putting an existing key replaces its value but keeps
     * its first position.
     */
    private final Map<String, V> fields = new LinkedHashMap<>();
    EventOrigin origin;
    private long timestamp;
    private long sessionId;
    private long outcomeId;
    private long appId;

    Event(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    T put(String key, V value) {
        fields.put(key, value);
        // The unchecked cast holds only when each subclass passes itself as T.
        return (T) this;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    void setOutcomeId(long outcomeId) {
        this.outcomeId = outcomeId;
    }

    void setAppId(long appId) {
        this.appId = appId;
    }

    static JSONArray toJsonArray(List<TimeTriple> timings) {
        JSONArray array = new JSONArray();
        try {
            for (TimeTriple t : timings) {
                array.put(t.toJson());
            }
        } catch (JSONException e) {
            // A JSONException from any TimeTriple is rethrown unchecked, so callers don't have to
            // declare it.
            throw new IllegalArgumentException(e);
        }
        return array;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("timestamp", timestamp);
        json.put("sessionId", sessionId);
        json.put("outcomeId", outcomeId);
        json.put("appId", appId);
        if (origin != null) {
            json.put("origin", origin.name());
        }
        // Extra fields are written after the envelope keys, so a field named like one of them,
        // such as "type", overwrites it. Null values are skipped rather than written.
        for (Map.Entry<String, V> e : fields.entrySet()) {
            if (e.getValue() != null) {
                // JSONObject.wrap turns collections, maps and arrays into their JSON forms.
                json.put(e.getKey(), JSONObject.wrap(e.getValue()));
            }
        }
        return json;
    }
}
