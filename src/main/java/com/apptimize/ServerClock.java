/*
 * Converts device time to server time using a volatile offset that is updated from a server
 * timestamp.
 */
package com.apptimize;

class ServerClock {
    volatile long offset;

    long toServerTime(long deviceTime) {
        return deviceTime + offset;
    }

    void sync(long serverTime) {
        // A zero timestamp leaves the offset unchanged.
        if (serverTime != 0) {
            offset = serverTime - Clock.now();
        }
    }
}
