package com.apptimize;

import java.util.Set;

class ApplyMetadataTask extends ApptimizeTask
{
    final ApptimizeTask completionCallback;
    final BaseEvent metaData;
    final EvalContext filterState;
    final MetaMetaData metaMetaData;
    final MetaMetaDataManager metaMetaDataManager;
    final Set variantsForced;
    final SnapshotData resultsV3;
    final SyncManager syncManager;
    final boolean variantsForcedShowHotfixes;
  private static final String logTag;

  ApplyMetadataTask(final SyncManager syncManager,
        final MetaMetaDataManager mx1,
        final BaseEvent o,
        final SnapshotData h,
        final MetaMetaData mv1,
        final Set set,
        final boolean z,
        final EvalContext b1,
        final ApptimizeTask p) {
        this.syncManager = syncManager;
        this.metaMetaDataManager = mx1;
        this.metaData = o;
        this.resultsV3 = h;
        this.metaMetaData = mv1;
        this.variantsForced = set;
        this.variantsForcedShowHotfixes = z;
        this.filterState = b1;
        this.completionCallback = p;
    }

    public void run() {
        Log2.debug(SyncManager.logTag, ApplyMetadataTask.logTag);
        syncManager.applyStateChange(metaMetaDataManager, metaData, resultsV3, metaMetaData, variantsForced,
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
    logTag = (new String(ac)).intern();
  }
}
