/*
 * Records payloads shown by the view engine and, for each new numeric payload, marks the test as
 * run for every enrolled variant whose id equals it.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class Tracker {
    final ViewEngine owner;
    private final Set<Object> recorded = new HashSet<>();

    Tracker(ViewEngine owner) {
        this.owner = owner;
    }

    // A shown change whose payload is a variant id runs that variant's test.
    synchronized void record(Object payload) {
        // Non-numeric payloads are ignored, and the set lets each payload count only once,
        // although Integer 5 and Long 5 are unequal objects and would both pass.
        if (!(payload instanceof Number) || !this.recorded.add(payload)) {
            return;
        }
        for (Variant variant : this.owner.environment.getEnrolledVariants().values()) {
            // Every matching variant is marked, not just the first one found.
            if (variant.getVariantId() == ((Number) payload).longValue()) {
                this.owner.environment.markTestRun(variant);
            }
        }
    }
}
