/*
 * Counts down a latch while holding the uploader's lock, so the release is ordered with any other
 * code that synchronizes on that same lock object.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ReleaseLatchTask extends ApptimizeTask
{
    final CountDownLatch latch;
    final EventUploader uploader;

    ReleaseLatchTask(final EventUploader uploader,
        final CountDownLatch latch)
    {
        this.uploader = uploader;
        this.latch = latch;
    }

    public void run()
    {
        synchronized (uploader.lock) {
            latch.countDown();
        }
    }
}
