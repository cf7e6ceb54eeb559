/*
 * Wraps one task with at most one pending schedule on the shared scheduler, which hands the task
 * to the event bus when it falls due.
 */
package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class DelayedTask {
    private final ApptimizeTask task;
    private ScheduledFuture<?> future;

    DelayedTask(ApptimizeTask task) {
        this.task = task;
    }

    // Runs the task on the SDK thread once the delay passes; a later call moves the run.
    synchronized void runAfter(long delay) {
        if (future != null) {
            // cancel(false) lets a run already handed off go ahead and only stops one that is
            // still waiting.
            future.cancel(false);
        }
        future = BackgroundExecutors.scheduler.schedule(() -> EventBus.enqueue(task), delay, TimeUnit.MILLISECONDS);
    }
}
