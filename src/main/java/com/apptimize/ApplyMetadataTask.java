/*
 * Applies a metadata state change and then runs a follow-up task. Each run logs a debug line under
 * the SyncManager log tag and passes every captured argument unchanged to
 * SyncManager.applyStateChange. Only after that does it run the completion callback. All fields
 * are final and set in the constructor, so one instance applies one fixed set of inputs each time
 * it runs.
 */
package com.apptimize;

import java.util.Set;

class ApplyMetadataTask extends ApptimizeTask
{
    final ApptimizeTask completionCallback;
    final BaseEvent metaData;
    final EvalContext filterState;
    final MetaMetaData metaMetaData;
    final MetaMetaDataManager metaMetaDataManager;
    /**
     * An untyped set handed straight to applyStateChange; this task neither reads nor copies it.
     */
    final Set variantsForced;
    final SnapshotData results;
    final SyncManager syncManager;
    final boolean variantsForcedShowHotfixes;
  /**
   * Debug text logged at the start of each run, built once by the static initializer below.
   */
  private static final String message;

  ApplyMetadataTask(final SyncManager syncManager,
        final MetaMetaDataManager metaMetaDataManager,
        final BaseEvent metaData,
        final SnapshotData results,
        final MetaMetaData metaMetaData,
        final Set variantsForced,
        final boolean variantsForcedShowHotfixes,
        final EvalContext filterState,
        final ApptimizeTask completionCallback) {
        this.syncManager = syncManager;
        this.metaMetaDataManager = metaMetaDataManager;
        this.metaData = metaData;
        this.results = results;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    public void run() {
        ApptimizeLog.debug(SyncManager.logTag, ApplyMetadataTask.message);
        // The callback runs only after applyStateChange returns normally; if that call throws, the
        // completion callback is skipped.
        syncManager.applyStateChange(metaMetaDataManager, metaData, results, metaMetaData, variantsForced,
                variantsForcedShowHotfixes, filterState);
        completionCallback.run();
    }

  static {
    // each character is XOR-ed with a key that cycles through five values
    char ac[] = "".toCharArray();
    int length = ac.length;
    int j = 0;
    while (j < length) {
      int mask;
      switch (j % 5) {
        case 0:
          mask = 30;
          break;
        case 1:
          mask = 17;
          break;
        case 2:
          mask = 44;
          break;
        case 3:
          mask = 79;
          break;
        default:
          mask = 91;
          break;
      }
      ac[j] = (char) (ac[j] ^ mask);
      j++;
    }
    message = (new String(ac)).intern();
  }
}
