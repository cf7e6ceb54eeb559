/*
 * Starts a chain of preprocessors on a metadata event, or completes at once when no chain is
 * given. With a chain, its head is cast to ImageRequestHandler and receives the event through
 * enqueue. It also receives a callback that SyncManager.wrapCallback builds from the rest of the
 * chain and the completion task.
 */
package com.apptimize;

final class PreprocessAndCompleteTask extends ApptimizeTask
{
    final ApptimizeTask completionCallback;
    final BaseEvent metaData;
    final PreprocessorChain preprocessors;

    PreprocessAndCompleteTask(final PreprocessorChain preprocessors,
        final ApptimizeTask completionCallback,
        final BaseEvent metaData)
    {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    public void run()
    {
        // A null chain means nothing to preprocess; with DebugFlags.mode at zero, the run ends
        // right after the callback.
        if (preprocessors == null) {
            completionCallback.run();
            if (DebugFlags.mode == 0) {
                return;
            }
        }

        ((ImageRequestHandler) preprocessors.head())
            .enqueue(metaData, SyncManager.wrapCallback(metaData, preprocessors.tail(), completionCallback));
    }
}
