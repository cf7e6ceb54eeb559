package com.apptimize;

public interface TimedSession {
    long getTime();
    void start();
    void stop();
    void reset();
}
