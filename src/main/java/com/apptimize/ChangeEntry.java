/*
 * Pairs a path of property maps with a list of change items and converts both to and from JSON.
 * fromJson reads an "items" array through ChangeItem.fromJson and a "path" array through
 * PropertyMap, and toJson writes the same two keys. Static helpers apply that conversion to whole
 * arrays of entries and gather the items of many entries into one list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChangeEntry {
    static int mode;
    final List<PropertyMap> path;
    final List<ChangeItem> items;

    ChangeEntry(List<PropertyMap> path, List<ChangeItem> items) {
        this.path = path;
        this.items = items;
    }

    static ChangeEntry fromJson(JSONObject json) throws JSONException {
        List<ChangeItem> items = new ArrayList<>();
        // getJSONArray throws JSONException when its key is missing, so both "items" and "path"
        // are required.
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            items.add(ChangeItem.fromJson(array.getJSONObject(i)));
        }
        return new ChangeEntry(PropertyMap.fromJsonArray(json.getJSONArray("path")), items);
    }

    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ChangeItem item : items) {
            array.put(item.toJson());
        }
        return new JSONObject().put("path", PropertyMap.toJsonArray(path)).put("items", array);
    }

    static List<ChangeEntry> parseAll(JSONArray array) throws JSONException {
        List<ChangeEntry> entries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            entries.add(fromJson(array.getJSONObject(i)));
        }
        return entries;
    }

    static JSONArray toJson(List<ChangeEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (ChangeEntry entry : entries) {
            array.put(entry.toJson());
        }
        return array;
    }

    /**
     * Items keep entry order and then their own order: entries holding [a, b] and [c] give [a, b,
     * c]. An empty entry list gives an empty list.
     */
    static List<ChangeItem> collectItems(List<ChangeEntry> entries) {
        List<ChangeItem> items = new ArrayList<>();
        for (ChangeEntry entry : entries) {
            items.addAll(entry.items);
        }
        return items;
    }
}
