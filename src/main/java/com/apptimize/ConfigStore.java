package com.apptimize;

class ConfigStore {
    private volatile boolean active;

    void setClock(ResultHandler clock) {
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
