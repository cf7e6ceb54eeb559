/*
 * Holds one variant of an experiment: its targeting criteria, the experiment's id, type and name,
 * the variant's own name and id, and the values it applies. VariantPicker, TargetingFilter and
 * Tracker read these fields to choose variants, check targeting and match ids.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

class Variant extends VariantRecord {
    private final ItemList criteria;
    private final long experimentId;
    private final String experimentType;
    private final String variantName;
    /**
     * Boxed, so a variant id can be null, unlike the primitive experimentId.
     */
    private final Long variantId;
    private final String experimentName;
    private final List<VariantValue> values;

    Variant(SourceType sourceType, ItemList criteria, long experimentId, String experimentType, String variantName, Long variantId, String experimentName, List<VariantValue> values, Map<String, Object> metadata, int cycle, int phase) {
        this.criteria = criteria;
        this.experimentId = experimentId;
        this.experimentType = experimentType;
        this.variantName = variantName;
        this.variantId = variantId;
        this.experimentName = experimentName;
        this.values = values;
    }

    long getExperimentId() {
        return experimentId;
    }

    String getExperimentName() {
        return experimentName;
    }

    String getVariantName() {
        return variantName;
    }

    List<VariantValue> getValues() {
        // Returns the list that was passed in rather than a copy, so a change made through it is
        // seen by every holder.
        return values;
    }

    ItemList getCriteria() {
        return criteria;
    }

    String getExperimentType() {
        return experimentType;
    }

    Long getVariantId() {
        return variantId;
    }
}
