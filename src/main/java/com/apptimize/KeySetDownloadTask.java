/*
 * Fetches key set JSON from a list of URLs, logging each URL and checking the session before each
 * request, with responses handled by KeySetCallback. LOG_PREFIX is decoded once, when the class
 * loads.
 */
package com.apptimize;

import java.util.List;

class KeySetDownloadTask extends ApptimizeTask {
    private static final String LOG_PREFIX = decode("");

    final List<String> urls;
    final ApiClient apiClient;
    final String urlsHash;
    final MetadataDownloader syncManager;

    KeySetDownloadTask(MetadataDownloader syncer, List<String> urls, ApiClient client, String urlsHash) {
        this.syncManager = syncer;
        this.urls = urls;
        this.apiClient = client;
        this.urlsHash = urlsHash;
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        int[] key = {110, 39, 14, 26, 4};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with the key entry at its index modulo five, so index 7 uses
            // entry 2; the result is interned.
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // Read once, so a change during the loop has no effect; when it is set, only the first URL
        // is fetched.
        boolean enabled = VariantValue.enabled;
        for (String url: urls) {
            ApptimizeLog.verboseForced(MetadataDownloader.TAG, LOG_PREFIX + url);

            syncManager.checkSession();

            apiClient.fetchJson(url, "", new KeySetCallback(this));
            if (enabled)
                break;
        }
    }
}
