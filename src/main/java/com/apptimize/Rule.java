/*
 * A rule is a change set that round-trips through JSON as a single "changes" array.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class Rule {
    final ChangeSet changes;

    Rule(ChangeSet changes) {
        this.changes = changes;
    }

    static Rule fromJson(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when "changes" is missing or is not an array.
        return new Rule(ChangeSet.fromJson(json.getJSONArray("changes")));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("changes", ChangeEntry.toJson(changes.entries));
    }
}
