/*
 * Counts events that have been handed on but not yet stored, and its monitor also guards every
 * access to the event store.
 */
package com.apptimize;

// Lock over the stored events; counts the events handed on and not yet stored.
class EventQueueLock {
    private int pending;

    synchronized void add() {
        pending++;
    }

    synchronized void remove() {
        // The count never goes below zero, so an extra remove has no effect.
        if (pending > 0) {
            pending--;
        }
    }

    synchronized int pendingCount() {
        return pending;
    }

    synchronized void reset() {
        pending = 0;
    }
}
