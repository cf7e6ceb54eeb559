/*
 * Gives any record with an id and criteria JSON arrays of the criteria that match, and of those
 * that fail, a given EvalContext; getId defaults to the variant id.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

abstract class VariantRecord {
    abstract Long getVariantId();

    abstract ItemList getCriteria();

    Long getId() {
        return getVariantId();
    }

    JSONArray matchedCriteriaJson(EvalContext state) throws JSONException {
        return Criterion.toJsonArrayFor(Criterion.filterMatching(getCriteria().getItems(), state), state);
    }

    JSONArray unmatchedCriteriaJson(EvalContext state) throws JSONException {
        return Criterion.toJsonArrayFor(Criterion.filterNonMatching(getCriteria().getItems(), state), state);
    }
}
