/*
 * Runs, in order, every callback queued for one image request ID, after taking the list out of the
 * loader.
 */
package com.apptimize;

import java.util.List;

class ImageRequestCompletionTask extends ApptimizeTask {
    private final ImageLoader loader;
    private final int requestId;

    ImageRequestCompletionTask(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Because the list is removed before it runs, a second completion for the same ID finds
        // nothing and runs nothing.
        List<ApptimizeTask> callbacks = loader.callbacks.remove(requestId);
        if (callbacks != null) {
            for (ApptimizeTask callback : callbacks) {
                callback.run();
            }
        }
    }
}
