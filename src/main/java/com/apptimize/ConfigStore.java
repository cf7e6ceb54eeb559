package com.apptimize;

class ConfigStore {
    private ResultHandler clock;
    private volatile boolean loading;
    private volatile boolean enabled;

    void a(ResultHandler clock) {
        this.clock = clock;
    }

    void setActive(boolean active) {
        loading = active;
        enabled = active;
    }

    boolean isLoading() {
        return loading;
    }

    boolean isEnabled() {
        return enabled;
    }
}
