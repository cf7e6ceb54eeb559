/*
 * Wall-clock time source giving milliseconds since the Unix epoch.
 */
package com.apptimize;

class Clock {
    static long now() {
        return System.currentTimeMillis();
    }
}
