/*
 * Accepts every variant and remembers the last one seen, for later callers to read with
 * getCurrent.
 */
package com.apptimize;

class ResultCollector extends NoOpTypeFilter {
    private Variant current;

    Variant getCurrent() {
        return current;
    }

    @Override
    public boolean accept(Variant variant) {
        current = variant;
        return true;
    }
}
