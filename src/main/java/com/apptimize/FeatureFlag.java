/*
 * Builds a feature flag from JSON: a key, a name and optional metadata, plus a value source whose
 * type is chosen by the JSON type of "value".
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeatureFlag extends EntryDescriptor {
    final String key;

    FeatureFlag(String key, ValueSource source, String name, JSONObject metadata) {
        super(source, name, metadata);
        this.key = key;
    }

    static FeatureFlag fromJson(JSONObject json) throws JSONException {
        // getString throws when "key" or "name" is missing; a missing "metadata" object gives
        // null.
        return new FeatureFlag(json.getString("key"), sourceOf(json), json.getString("name"), json.optJSONObject("metadata"));
    }

    // The typed source for the "value" of the object, under its "id".
    static ValueSource sourceOf(JSONObject json) throws JSONException {
        long id = json.getLong("id");
        Object value = json.get("value");
        // The checks run in a fixed order, and the first type that matches decides the source.
        if (value instanceof Boolean) {
            return new BoolSource(id, (Boolean) value);
        }
        if (value instanceof String) {
            return new StringSource(id, (String) value);
        }
        // Integer is checked before Number, so whole numbers become IntSource. Other numbers, such
        // as 1.5 or a Long, become DoubleSource.
        if (value instanceof Integer) {
            return new IntSource(id, (Integer) value);
        }
        if (value instanceof Number) {
            return new DoubleSource(id, ((Number) value).doubleValue());
        }
        // An array becomes a ListSource. Each of its elements must itself be an array, which is
        // parsed as one ChangeSet and wrapped in a ChangeGroup.
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<ChangeGroup> groups = new ArrayList<ChangeGroup>();
            for (int i = 0; i < array.length(); i++) {
                groups.add(new ChangeGroup(ChangeSet.fromJson(array.getJSONArray(i))));
            }
            return new ListSource(id, groups);
        }
        // Any other value, such as JSON null or a nested object, is rejected with its text as the
        // message.
        throw new JSONException(String.valueOf(value));
    }
}
