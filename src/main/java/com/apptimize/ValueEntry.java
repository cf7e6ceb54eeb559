/*
 * Builds an experiment record from a variant, taking the experiment name and id from it and
 * keeping a reference to the variant.
 */
package com.apptimize;

import org.json.JSONObject;

class ValueEntry extends Experiment {
    final Variant variant;

    ValueEntry(Variant variant, JSONObject metadata) {
        super(variant.getExperimentName());
        this.variant = variant;
        this.id = variant.getExperimentId();
    }
}
