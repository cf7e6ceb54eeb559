/*
 * A single volatile active flag, set by setActive and reported by both isLoading and isEnabled.
 */
package com.apptimize;

class RunState {
    private volatile boolean active;

    void setClock(SdkClock clock) {
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean isLoading() {
        return active;
    }

    boolean isEnabled() {
        return active;
    }
}
