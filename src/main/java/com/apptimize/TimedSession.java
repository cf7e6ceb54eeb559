/*
 * Contract for a timed session that can be started, stopped and reset, and that reports a
 * checksum.
 */
package com.apptimize;

public interface TimedSession {
    long getChecksum();
    void start();
    void stop();
    void reset();
}
