/*
 * A task that, when run, has the image loader's latch tracker flush its pending work.
 */
package com.apptimize;

class ImageFlushTask extends ApptimizeTask {
    private final ImageLoader loader;

    ImageFlushTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.latchTracker.flushPending();
    }
}
