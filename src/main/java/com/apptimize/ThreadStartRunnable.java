/*
 * Becomes the body of the EventBus thread. It records the running thread and its id on the bus,
 * releases the latch, and then runs the bus loop on this thread.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartRunnable extends ApptimizeTask {
    final CountDownLatch threadConditionLatch;
    final EventBus eventBus;

    ThreadStartRunnable(EventBus eventBus, CountDownLatch latch) {
        this.eventBus = eventBus;
        threadConditionLatch = latch;
    }

    @Override
    public void run() {
        eventBus.thread = Thread.currentThread();
        eventBus.threadId = eventBus.thread.getId();
        // The countdown comes after both fields are set, so a thread waiting on the latch can read
        // them. It also comes before loop, since waiters are released only when it runs.
        threadConditionLatch.countDown();
        eventBus.loop();
    }
}
