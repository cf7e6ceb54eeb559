/*
 * Shared daemon-thread executors, plus helpers that wrap a task in a DelayedTask or hand it to the
 * event bus.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

class BackgroundExecutors {
    /**
     * Daemon threads named after the class, so pending work never keeps the process alive.
     */
    private static final ThreadFactory daemons = task -> {
        Thread thread = new Thread(task, BackgroundExecutors.class.getSimpleName());
        thread.setDaemon(true);
        return thread;
    };
    /**
     * The cached pool grows on demand, while the scheduler runs delayed work on one thread.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool(daemons);
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemons);

    DelayedTask createTask(ApptimizeTask task) {
        return new DelayedTask(task);
    }

    void dispatch(DispatchChannel channel, ApptimizeTask task) {
        EventBus.enqueue(task);
    }
}
