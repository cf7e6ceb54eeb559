/*
 * Collects variant names keyed by experiment id; a later variant of the same experiment overwrites
 * the earlier name, and getResults returns the live map rather than a copy.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class VariantNameCollector {
    private final Map<Long, String> results = new HashMap<>();

    static VariantNameCollector create() {
        return new VariantNameCollector();
    }

    void add(Variant variant) {
        results.put(variant.getExperimentId(), variant.getVariantName());
    }

    Map<Long, String> getResults() {
        return results;
    }
}
