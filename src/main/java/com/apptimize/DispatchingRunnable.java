/*
 * Adapts a task to Runnable by running it through Dispatcher.post, so any throwable it raises is
 * logged, not thrown.
 */
package com.apptimize;

class DispatchingRunnable implements Runnable {
    final ApptimizeTask task;

    DispatchingRunnable(ApptimizeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Dispatcher.post(Capabilities.TAG, task);
    }
}
