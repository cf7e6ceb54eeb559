/*
 * Wraps a Runnable in a new BackgroundTimer, creating one per call.
 */
package com.apptimize;

class TimerFactory {
    BackgroundTimer createTimer(Runnable task) {
        return new BackgroundTimer(task);
    }
}
