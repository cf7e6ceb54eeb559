/*
 * Converts between org.json values and plain maps and lists, recursing through nested ones, and
 * compares values in their JSON form. toMap and toList rely on JsonUtils for reading, toJson and
 * toJsonValue build JSON back, and valuesEqual converts both sides before comparing them.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonConverter {
    /**
     * The JsonUtils map is copied into a HashMap typed with Object keys.
     */
    static Map<Object, Object> toMap(JSONObject json) throws JSONException {
        return new HashMap<Object, Object>(JsonUtils.toMap(json));
    }

    @SuppressWarnings("unchecked")
    static List<Object> toList(JSONArray array) throws JSONException {
        // JsonUtils turns a JSONArray into an ArrayList, so the cast holds.
        return (List<Object>) JsonUtils.toValue(array);
    }

    static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
            // becomes "null".
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    static JSONArray toJson(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            array.put(toJsonValue(value));
        }
        return array;
    }

    static boolean valuesEqual(Object a, Object b) throws JSONException {
        a = toJsonValue(a);
        b = toJsonValue(b);
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare as doubles, so Integer 1 equals Double 1.0.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof JSONObject || a instanceof JSONArray) {
            // Objects and arrays compare by their text form; a nested map is first turned into a
            // JSONObject, so a map and an equal JSONObject can match.
            return b != null && a.toString().equals(b.toString());
        }
        // Other values use Objects.equals, so two nulls match but "1" and 1 do not.
        return Objects.equals(a, b);
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return toJson((List<?>) value);
        }
        return value;
    }
}
