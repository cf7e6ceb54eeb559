/*
 * When run, posts a ResultsNotifyTask built from this task to the Dispatcher under the sync log
 * tag. The task carries the new results and the sync manager.
 */
package com.apptimize;

class ResultsDispatchScheduler extends ApptimizeTask
{
    final SnapshotData newResults;
    final SyncManager syncManager;

    ResultsDispatchScheduler(final SyncManager syncManager,
        final SnapshotData newResults) {
        this.syncManager = syncManager;
        this.newResults = newResults;
    }

    public void run()
    {
        Dispatcher.post(SyncManager.logTag, new ResultsNotifyTask(this));
    }
}
