package com.apptimize;

class StoreResultsTask extends ApptimizeTask
{
    final SnapshotData newResultsV3;
    final SyncManager syncManager;

    StoreResultsTask(final SyncManager syncManager,
        final SnapshotData newResults) {
        this.syncManager = syncManager;
        this.newResultsV3 = newResults;
    }

    public void run()
    {
        Dispatcher.post(SyncManager.logTag, new ResultsNotifyTask(this));
    }
}
