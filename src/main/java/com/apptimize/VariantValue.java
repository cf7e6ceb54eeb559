/*
 * Base for the values a variant applies. parse builds them from JSON by type: change entries
 * become list items, and boolean, int and double entries become typed variables, each marked local
 * with empty criteria.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class VariantValue extends DebugFlags {
    static boolean enabled;

    abstract JSONObject toJson() throws JSONException;

    /**
     * Adds no styles by default; VariableCollector relies on this for values that carry no
     * changes.
     */
    void addStylesTo(List styles) {
    }

    static VariantValue parse(JSONObject json, ParseContext context) throws JSONException {
        String type = json.getString("type");
        if (type.equals("change")) {
            return new ListItemVariant(ChangeEntry.fromJson(json.getJSONObject("change")), SourceType.LOCAL, ItemList.EMPTY);
        }
        // Change entries carry no name, but every other type requires one, and getString throws
        // JSONException when it is absent.
        String name = json.getString("name");
        if (type.equals("boolean")) {
            return new BooleanVariable(name, json.getBoolean("value"), false, SourceType.LOCAL, ItemList.EMPTY);
        }
        if (type.equals("int")) {
            return new IntegerVariable(name, json.getInt("value"), false, SourceType.LOCAL, ItemList.EMPTY);
        }
        if (type.equals("double")) {
            return new DoubleVariable(name, json.getDouble("value"), false, SourceType.LOCAL, ItemList.EMPTY);
        }
        // Any other type, such as "long", is read as a string variable.
        return new StringVariable(name, json.getString("value"), false, SourceType.LOCAL, ItemList.EMPTY);
    }
}
