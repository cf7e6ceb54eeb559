/*
 * Holds the change entries parsed from one JSON array, in array order.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class ChangeSet {
    final List<ChangeEntry> entries;

    ChangeSet(List<ChangeEntry> entries) {
        this.entries = entries;
    }

    static ChangeSet fromJson(JSONArray json) throws JSONException {
        return new ChangeSet(ChangeEntry.parseAll(json));
    }
}
