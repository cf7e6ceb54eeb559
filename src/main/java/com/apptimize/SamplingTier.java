/*
 * Ordered tiers, each with an integer code and a fraction from zero to one. UNSET uses code -1,
 * and only ACTIVE has the full fraction of 1.0.
 */
package com.apptimize;

enum SamplingTier {
    UNSET(-1, 0),
    DISABLED(0, 0),
    INACTIVE(1, 0),
    ACTIVE(2, 1.0),
    PERSISTED(3, 0.5),
    DEFERRED(4, 0.5);

    private final int value;
    private final double fraction;

    SamplingTier(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
