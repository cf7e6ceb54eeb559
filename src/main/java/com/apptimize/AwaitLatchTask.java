/*
 * Initializes the uploader, then blocks the running thread for at most one second on a latch.
 * Afterwards it clears the uploader's latch reference, but only if that reference still points at
 * this latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AwaitLatchTask extends ApptimizeTask
{
    final CountDownLatch latch;
    final EventUploader uploader;

    AwaitLatchTask(final EventUploader uploader,
        final CountDownLatch latch)
    {
        this.uploader = uploader;
        this.latch = latch;
    }

    public void run()
    {
        try {
            EventUploader.ensureInitialized(uploader);
            latch.await(1L, TimeUnit.SECONDS);
            // compareAndSet leaves a newer latch in latchRef untouched, and this runs whether the
            // await timed out or the latch was released.
            uploader.latchRef.compareAndSet(latch, null);
            return;
        } catch (InterruptedException ie) {
        }

        Thread.currentThread().interrupt();
    }
}
