/*
 * Applies one incoming metadata update through the sync manager, unless the stored meta-metadata
 * comes from the current device and has a priority higher than this update's sequence number. When
 * the update is applied, the new meta-metadata is stored first. The manager then processes the
 * update with the previous results, the forced variants and an evaluation context stamped with the
 * sequence number, and last the optional completion callback runs.
 */
package com.apptimize;

import java.util.Set;

class ProcessUpdateTask extends ApptimizeTask {

  final private Metadata newMetaData;
  final private SyncManager syncManager;
  final private MetaMetaDataManager metaMetaDataManager;
  /**
   * Compared with the stored event priority and also passed into the evaluation context through
   * withPriority.
   */
  final private int sequenceNumber;
  final private MetaMetaData newMetaMetaData;
  final private SnapshotData previousResults;
  final private Set variantsForced;
  final private EvalContext filterState;
  final private boolean variantsForcedShowHotfixes;
  final private ApptimizeTask completionCallback;

  ProcessUpdateTask(SyncManager syncManager,
                    MetaMetaDataManager metaMetaDataManager,
                    int sequenceNumber,
                    MetaMetaData newMetaMetaData,
                    Metadata newMetaData,
                    SnapshotData previousResults,
                    Set variantsForced,
                    boolean variantsForcedShowHotfixes,
                    EvalContext filterState,
                    ApptimizeTask completionCallback) {
    this.syncManager = syncManager;
    this.metaMetaDataManager = metaMetaDataManager;
    this.sequenceNumber = sequenceNumber;
    this.newMetaMetaData = newMetaMetaData;
    this.newMetaData = newMetaData;
    this.previousResults = previousResults;
    this.variantsForced = variantsForced;
    this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
    this.filterState = filterState;
    this.completionCallback = completionCallback;
  }

  @Override
  public void run() {
    // Example: a stored priority of 7 from the current device with a sequence number of 5 is
    // skipped, while a sequence number of 7 or more goes ahead because the test is strictly
    // greater. A null stored value or null source never causes a skip.
    MetaMetaData metaMetaData = metaMetaDataManager.getMetadata();
    // Skip when a newer update from this same source has already been stored.
    if (metaMetaData != null &&
            metaMetaData.getEvent().getPriority() > sequenceNumber &&
            metaMetaData.getSource() != null &&
            DeviceInfo.current().equals(metaMetaData.getSource())) {
      return;
    }
    // Stored before processUpdate runs, so a later task's priority check sees this update even if
    // processing throws.
    metaMetaDataManager.setMetadata(newMetaMetaData);
    syncManager.processUpdate(newMetaData,
                              previousResults,
                              newMetaMetaData,
                              variantsForced,
                              variantsForcedShowHotfixes,
                              filterState.withPriority(sequenceNumber));
    // The callback may be null here, and it is not reached at all when the update is skipped
    // above.
    if (completionCallback != null) {
      completionCallback.run();
    }
  }
}
