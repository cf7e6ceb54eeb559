/*
 * Wraps one change entry as a variant value: addStylesTo adds that entry to the given style list,
 * and toJson writes it tagged with type "change".
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ListItemVariant extends VariantValue {
    private final ChangeEntry entry;

    ListItemVariant(ChangeEntry entry, SourceType sourceType, ItemList criteria) {
        this.entry = entry;
    }

    @Override
    void addStylesTo(List styles) {
        styles.add(entry);
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "change").put("change", entry.toJson());
    }
}
