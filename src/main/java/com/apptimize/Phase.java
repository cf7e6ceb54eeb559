/*
 * A named phase with an optional value source, a list of elements and an optional primary element,
 * converted to and from JSON. fromJson and toJson mirror each other. Both use the name, the value
 * fields that the source writes, an elements array and an optional primary object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Phase {
    private final String name;
    private final ValueSource source;
    private final List<PhaseElement> elements;
    private final PhaseElement primaryElement;

    Phase(String name, ValueSource source, List<PhaseElement> elements, PhaseElement primaryElement) {
        this.name = name;
        this.source = source;
        this.elements = elements;
        this.primaryElement = primaryElement;
    }

    String getName() {
        return name;
    }

    ValueSource getSource() {
        return source;
    }

    List<PhaseElement> getElements() {
        return elements;
    }

    PhaseElement getPrimaryElement() {
        return primaryElement;
    }

    /**
     * Only name is required, and it throws JSONException when absent. A missing elements array
     * gives an empty list, and a missing primary gives null.
     */
    static Phase fromJson(JSONObject json, ParseContext ctx) throws JSONException {
        List<PhaseElement> elements = new ArrayList<PhaseElement>();
        JSONArray array = json.optJSONArray("elements");
        // The null check sits in the loop condition, so a missing array skips the loop without a
        // separate branch.
        for (int i = 0; array != null && i < array.length(); i++) {
            elements.add(CompositeElement.fromJson(array.getJSONObject(i)));
        }
        JSONObject primary = json.optJSONObject("primary");
        // A source is built only when the JSON has a value key. Otherwise it stays null, and
        // toJson then writes no value fields.
        return new Phase(json.getString("name"),
                json.has("value") ? FeatureFlag.sourceOf(json) : null,
                elements,
                primary == null ? null : CompositeElement.fromJson(primary));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        if (source != null) {
            source.writeJson(json);
        }
        // The elements array is always written, even when empty, so reading it back yields an
        // empty list instead of relying on the optional path.
        JSONArray array = new JSONArray();
        for (PhaseElement element : elements) {
            array.put(element.toJson());
        }
        json.put("elements", array);
        if (primaryElement != null) {
            json.put("primary", primaryElement.toJson());
        }
        return json;
    }
}
