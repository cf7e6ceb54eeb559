/*
 * Runs SDK tasks one at a time on a single daemon thread. enqueue adds the task to queue and a
 * FlushRunnable to flushes, and loop takes the flush entries in turn and runs them on that thread.
 * post additionally waits on a latch until the wrapped task has run. start creates the bus and its
 * thread once, on first use.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

class EventBus {
    static final String TAG = EventBus.class.getSimpleName();
    private static EventBus instance;

    Thread thread;
    long threadId;
    private final LinkedBlockingQueue<TaskHolder> queue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<ApptimizeTask> flushes = new LinkedBlockingQueue<>();

    /**
     * Synchronized, so concurrent first calls create only one bus and one thread. instance is set
     * only after the new thread has released the latch.
     */
    static synchronized EventBus start() {
        if (instance == null) {
            EventBus bus = new EventBus();
            CountDownLatch latch = new CountDownLatch(1);
            Thread t = new Thread(new ThreadStartRunnable(bus, latch), TAG);
            // As a daemon thread it never keeps the JVM alive.
            t.setDaemon(true);
            t.start();
            awaitQuietly(latch);
            instance = bus;
        }
        return instance;
    }

    /**
     * Starts the bus if this is its first use.
     */
    static boolean isSdkThread() {
        EventBus bus = start();
        return Thread.currentThread().getId() == bus.threadId;
    }

    // Runs the task on the SDK thread and returns when it is done.
    static void post(final ApptimizeTask task) {
        // Queuing and waiting here on the SDK thread would never return, because the wrapped task
        // could run only after the current task ends. The task goes to Dispatcher instead.
        if (isSdkThread()) {
            Dispatcher.post(TAG, task);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        enqueue(new ApptimizeTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        awaitQuietly(done);
    }

    // Queues the task for the SDK thread without waiting.
    static void enqueue(ApptimizeTask task) {
        EventBus bus = start();
        bus.queue.add(new TaskHolder(bus, task));
        // There is one flush entry for each queued task. Because flush drains the whole queue, a
        // later flush entry can find it empty and then does nothing.
        bus.flushes.add(new FlushRunnable(bus));
    }

    void loop() {
        while (true) {
            try {
                flushes.take().run();
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and with it the thread.
                return;
            }
        }
    }

    // Runs the tasks queued so far on the calling thread.
    void flush() {
        TaskHolder holder;
        while ((holder = queue.poll()) != null) {
            runHolder(holder);
        }
    }

    private static void runHolder(TaskHolder holder) {
        holder.started = true;
        Dispatcher.post(TAG, holder.task);
    }

    /**
     * Keeps waiting through interrupts and then restores the interrupt flag, so the wait is not
     * cut short and the interrupt is not lost.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
