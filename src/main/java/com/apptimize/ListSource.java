/*
 * A value source whose value is a fixed list of change groups: evaluation ignores the context and
 * returns the list, reset has nothing to clear, and writeJson serializes the groups.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ListSource extends ValueSource {
    private final List<ChangeGroup> groups;

    ListSource(long id, List<ChangeGroup> groups) {
        this.id = id;
        this.groups = groups;
    }

    List<ChangeGroup> getGroups() {
        return groups;
    }

    @Override
    public Object evaluate(EvalContext ctx) {
        return groups;
    }

    @Override
    public void reset() {
    }

    @Override
    public void writeJson(JSONObject data) throws JSONException {
        JSONArray array = new JSONArray();
        for (ChangeGroup group : groups) {
            // Each group becomes one nested array of its change entries, so "value" is an array of
            // arrays in group order.
            array.put(ChangeEntry.toJson(group.changes.entries));
        }
        data.put("id", id);
        data.put("value", array);
    }
}
