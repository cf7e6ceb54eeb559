/*
 * Fluent builder for a "batch" event that records a count, a set of test ids and timing triples.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

class BatchEvent extends Event<BatchEvent, Object> {
    private BatchEvent() {
        super("batch");
    }

    static BatchEvent create() {
        return new BatchEvent();
    }

    BatchEvent count(int count) {
        return put("count", count);
    }

    BatchEvent testIds(Set<Long> testIds) {
        return put("testIds", testIds);
    }

    BatchEvent timings(List<TimeTriple> timings) {
        // Timings are turned into an array by toJsonArray, while the other values are stored as
        // passed.
        return put("timings", toJsonArray(timings));
    }
}
