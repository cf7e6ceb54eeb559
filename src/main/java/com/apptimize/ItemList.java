/*
 * Holds a fixed list of Criterion objects and moves it to and from JSON. fromJson reads an
 * optional array from one key and parses each element with Criterion.fromJson under the same
 * ParseContext. toJson writes the items back under a second key, but only when the list is
 * non-empty, so an empty list leaves the target object untouched.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList {
    private final List<Criterion> items;

    public ItemList(List<Criterion> items) {
        // Copies the caller's list before wrapping it, so later changes to the passed list don't
        // reach this instance and callers of getItems can't modify it.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    static ItemList fromJson(JSONObject json, ParseContext ctx) throws JSONException {
        boolean stop = DebugFlags.stopFlag;
        List<Criterion> items = new ArrayList<>();
        JSONArray array = json.optJSONArray(strings[0]);
        // A missing or non-array key yields an empty ItemList rather than an error; an element
        // that is not an object still makes getJSONObject throw JSONException.
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                items.add(Criterion.fromJson(array.getJSONObject(i), ctx));
                if (stop) {
                    break;
                }
            }
        }
        return new ItemList(items);
    }

    void toJson(JSONObject json) throws JSONException {
        boolean stop = DebugFlags.stopFlag;
        if (!items.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Criterion item : items) {
                array.put(item.toJson());
                if (stop) {
                    break;
                }
            }
            json.put(strings[1], array);
        }
    }

    List<Criterion> getItems() {
        return items;
    }

    /**
     * Key names built once at class load: index 0 is read by fromJson, index 1 is written by
     * toJson.
     */
    private static final String[] strings = {
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its index mod 5, so index 7 uses
        // the case 2 key; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Shared empty instance; ValueUtils passes it as the criteria of the local variants and values
     * it builds.
     */
    public static final ItemList EMPTY = new ItemList(Collections.<Criterion>emptyList());
}
