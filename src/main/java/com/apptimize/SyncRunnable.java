/*
 * Runs one metadata sync while the load queue is still loading. It sets the sync and load request
 * flags and calls tryLoad once or twice. On failure it logs a warning and reports it, then it
 * cleans up and finishes the sync flags.
 */
package com.apptimize;

class SyncRunnable extends ApptimizeTask {
    private static final String SYNC_FAILED_MESSAGE = decode("");

    final MetadataDownloader syncManager;
    final LoadQueue env;

    SyncRunnable(MetadataDownloader syncer, LoadQueue env) {
        this.syncManager = syncer;
        this.env = env;
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        int[] key = {30, 36, 43, 6, 93};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // VariantValue.enabled is read once, and it decides the retry rule in the loop below.
        boolean enabled = VariantValue.enabled;
        if (!env.getState().isLoading()) {
            return;
        }

        syncManager.setRequestFlags(RequestFlags.SYNC, true, RequestFlags.LOAD, true, RequestFlags.NOTIFY, false);
        boolean success = false;
        // With enabled set, the loop always stops after the first attempt. Without it, a success
        // stops the loop and a failure is retried once, so tryLoad runs at most twice.
        for (int i = 0; i < 2; i++) {
            if (syncManager.tryLoad()) {
                success = true;
                if (!enabled)
                    break;
            }
            if (enabled)
                break;
        }

        if (!success) {
            ApptimizeLog.warning(MetadataDownloader.TAG, SYNC_FAILED_MESSAGE);
            syncManager.onSyncFailed();
        }

        syncManager.cleanup();
        // The sync flag is cleared, and LOAD stays requested only when no attempt succeeded; for
        // example, success false passes LOAD as true.
        syncManager.finishSync(RequestFlags.SYNC, false, RequestFlags.LOAD, !success);
    }
}
