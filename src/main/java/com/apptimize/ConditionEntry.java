/*
 * Style condition: a change entry applied under "any" and "all" criteria lists, read from and
 * written to JSON.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ConditionEntry {
    private final List<Criterion> anyCriteria;
    private final List<Criterion> allCriteria;
    private final ChangeEntry style;

    ConditionEntry(List<Criterion> anyCriteria, List<Criterion> allCriteria, ChangeEntry style) {
        this.anyCriteria = anyCriteria;
        this.allCriteria = allCriteria;
        this.style = style;
    }

    static ConditionEntry fromJson(JSONObject json, ParseContext context) throws JSONException {
        // "any" and "change" are required; "all" is read with optJSONArray, so a missing key
        // passes null to parseCriteria.
        return new ConditionEntry(Metadata.parseCriteria(json.getJSONArray("any"), context), Metadata.parseCriteria(json.optJSONArray("all"), context), ChangeEntry.fromJson(json.getJSONObject("change")));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("any", Criterion.toJsonArray(anyCriteria)).put("change", style.toJson());
        // "all" is written only when allCriteria is non-null, so an absent list stays absent on
        // output.
        return allCriteria == null ? json : json.put("all", Criterion.toJsonArray(allCriteria));
    }

    List<Criterion> getAnyCriteria() {
        return anyCriteria;
    }

    List<Criterion> getAllCriteria() {
        return allCriteria;
    }

    ChangeEntry getStyle() {
        return style;
    }
}
