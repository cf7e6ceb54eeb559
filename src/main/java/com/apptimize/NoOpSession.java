package com.apptimize;

public class NoOpSession extends SessionStorage {

    @Override
    public void begin() {
        // no-op
    }

    @Override
    public void end() {
        // no-op
    }
}
