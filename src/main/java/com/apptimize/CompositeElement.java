/*
 * Phase element made of entries that each wrap one ChangeSet. In JSON they form an "entries" array
 * of arrays of change entries.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CompositeElement extends PhaseElement {
    private final List<ElementEntry> entries;

    CompositeElement(List<ElementEntry> entries) {
        this.entries = entries;
    }

    List<ElementEntry> getEntries() {
        return entries;
    }

    static CompositeElement fromJson(JSONObject json) throws JSONException {
        List<ElementEntry> entries = new ArrayList<ElementEntry>();
        JSONArray array = json.getJSONArray("entries");
        for (int i = 0; i < array.length(); i++) {
            // Each element is itself an array parsed into a ChangeSet, so [[e1], [e2, e3]] yields
            // two ElementEntry objects, holding one and two changes.
            entries.add(new ElementEntry(ChangeSet.fromJson(array.getJSONArray(i))));
        }
        return new CompositeElement(entries);
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ElementEntry entry : entries) {
            // Writes each entry back as the inner array that fromJson expects.
            array.put(ChangeEntry.toJson(entry.changes.entries));
        }
        return new JSONObject().put("entries", array);
    }
}
