/*
 * Runs a metadata event through a chain of preprocessors by calling fetch on the head, cast to
 * ImageRequestHandler. The callback passed with it comes from SyncManager.wrapCallback and covers
 * the tail of the chain plus the completion task.
 */
package com.apptimize;

final class PreprocessAndNotifyTask extends ApptimizeTask
{
    final ApptimizeTask completionCallback;
    final BaseEvent metaData;
    final PreprocessorChain preprocessors;

    PreprocessAndNotifyTask(final PreprocessorChain preprocessors,
        final ApptimizeTask completionCallback,
        final BaseEvent metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    public void run()
    {
        // With no chain, the completion task runs directly, and a zero DebugFlags.mode returns
        // before the head is touched.
        if (preprocessors == null) {
            completionCallback.run();
            if (DebugFlags.mode == 0) {
                return;
            }
        }
        ((ImageRequestHandler) preprocessors.head())
            .fetch(metaData, SyncManager.wrapCallback(metaData, preprocessors.tail(), completionCallback));
    }
}
