/*
 * An immutable pair of flags, forced and enabled, fixed at construction and read through plain
 * getters.
 */
package com.apptimize;

class SamplingGate {
    private final boolean forced;
    private final boolean enabled;

    SamplingGate(boolean forced, boolean enabled) {
        this.forced = forced;
        this.enabled = enabled;
    }

    boolean isForced() {
        return forced;
    }

    boolean isEnabled() {
        return enabled;
    }
}
