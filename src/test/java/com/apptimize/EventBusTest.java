/*
 * Fixes the threading contract of EventBus. post runs a task on the single SDK thread and blocks
 * the caller until it finishes; a post made from the SDK thread itself runs inline. enqueue
 * returns at once and its tasks run in FIFO order, and a FlushRunnable drains the queue inline.
 * The test runs under plain JUnit with no Robolectric. Results go into CopyOnWriteArrayList
 * because tasks write them on the SDK thread while the test thread reads them.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class EventBusTest {
    @Test
    public void postRunsOnSdkThreadAndWaits() {
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        final List<String> order = new CopyOnWriteArrayList<>();
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
                // The 50 ms sleep means a caller that did not wait would record "caller" before
                // "task".
                sleep(50);
                ranOn.set(Thread.currentThread());
                order.add("task");
            }
        });
        order.add("caller");
        // Identity check only: the task ran on the thread of the running bus that EventBus.start()
        // returns.
        assertSame(EventBus.start().thread, ranOn.get());
        assertEquals(List.of("task", "caller"), order);
    }

    @Test
    public void postFromSdkThreadRunsAtOnce() {
        final List<String> order = new CopyOnWriteArrayList<>();
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
                // Posted from inside a task on the SDK thread, the inner task runs immediately
                // within the outer one, so "inner" is recorded before "outer".
                EventBus.post(new ApptimizeTask() {
                    @Override
                    public void run() {
                        order.add("inner");
                    }
                });
                order.add("outer");
            }
        });
        assertEquals(List.of("inner", "outer"), order);
    }

    @Test
    public void queuedTasksRunInOrderWithoutWaiting() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<Integer> order = new CopyOnWriteArrayList<>();
        // This task holds the SDK thread until the gate opens, so the three tasks after it stay
        // queued; reaching the isEmpty check at all shows enqueue did not wait.
        EventBus.enqueue(new ApptimizeTask() {
            @Override
            public void run() {
                await(gate);
            }
        });
        for (int i = 0; i < 3; i++) {
            final int n = i;
            EventBus.enqueue(new ApptimizeTask() {
                @Override
                public void run() {
                    order.add(n);
                    done.countDown();
                }
            });
        }
        assertTrue(order.isEmpty());
        gate.countDown();
        // The 5-second bound turns a stalled queue into a failure instead of a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2), order);
    }

    @Test
    public void flushRunsQueuedTasksInline() {
        final List<String> order = new CopyOnWriteArrayList<>();
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
                // Enqueued from the task that currently holds the SDK thread, this task cannot run
                // before the outer task ends unless the queue is flushed.
                EventBus.enqueue(new ApptimizeTask() {
                    @Override
                    public void run() {
                        order.add("queued");
                    }
                });
                assertFalse(order.contains("queued"));
                // Running the flush inline drains the queue here, so "queued" comes before "after
                // flush".
                new FlushRunnable(EventBus.start()).run();
                order.add("after flush");
            }
        });
        assertEquals(List.of("queued", "after flush"), order);
    }

    /**
     * InterruptedException becomes an AssertionError, so an interrupted sleep or wait fails the
     * test rather than letting it continue early.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
