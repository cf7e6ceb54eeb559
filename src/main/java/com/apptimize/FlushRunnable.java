/*
 * Wraps EventBus.flush in a task so that a flush can be queued like other work.
 */
package com.apptimize;

class FlushRunnable extends ApptimizeTask {
    final EventBus eventBus;

    FlushRunnable(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void run() {
        eventBus.flush();
    }
}
