/*
 * Builds, for each enrolled variant, a map from variable name to value, and publishes the whole
 * result through retVal keyed by variant id.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class ExperimentMapTask extends CoreTask {
    final ExperimentMapFetch fetch;
    final AtomicReference<Map<Long, Map<String, Object>>> retVal;

    ExperimentMapTask(ExperimentMapFetch fetch, AtomicReference<Map<Long, Map<String, Object>>> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Map<Long, Map<String, Object>> variants = new HashMap<>();
        for (Variant variant : core.getEnrolledVariants().values()) {
            Map<String, Object> values = new HashMap<>();
            for (VariantValue value : variant.getValues()) {
                // Values that are not Variables are skipped, and a variable name that repeats
                // keeps its last value.
                if (value instanceof Variable) {
                    values.put(((Variable) value).getName(), ((Variable) value).getValue());
                }
            }
            variants.put(variant.getVariantId(), values);
        }
        // Set once, after the whole map is built, so a reader of retVal sees either the old value
        // or the complete map.
        retVal.set(variants);
    }
}
