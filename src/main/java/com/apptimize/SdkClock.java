/*
 * Thin wrapper over Clock.now for times and delays; for example, toTime(500) returns the time 500
 * units from now.
 */
package com.apptimize;

class SdkClock {
    long now() {
        return Clock.now();
    }

    long currentTime() {
        return now();
    }

    long elapsedSince(long start) {
        return now() - start;
    }

    long toTime(long delay) {
        return now() + delay;
    }
}
