/*
 * A JSON record that takes a list of timed entries and a set of ids from its builder, and writes
 * each into the JSON only when it is non-null.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ListMessage extends JsonRecord {
    final List<TimeTriple> entries;
    final Set<Long> ids;

    ListMessage(ListBuilder<?> builder) {
        super(builder);
        this.entries = builder.entries;
        this.ids = builder.ids;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // A null list leaves the key out, rather than writing an empty array.
        if (entries != null) {
            json.put("entries", Event.toJsonArray(entries));
        }
        if (ids != null) {
            json.put("ids", new JSONArray(ids));
        }
    }
}
