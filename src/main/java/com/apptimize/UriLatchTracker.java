/*
 * Lets threads wait until a URI is released, with one CountDownLatch per URI and a set of released
 * URIs, both changed only under this object's lock. A release that comes before the wait is
 * remembered, so awaitUri then gets a latch already at zero. releaseUri records the URI, removes
 * and counts down its latch, and reports the URI on the loader's bridge. storeResponse and
 * flushPending move data into the loader's downloader.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UriLatchTracker {
    UriLatchTracker(ImageLoader loader)
    {
        this.loader = loader;
        latches = new HashMap<>();
        releasedUris = new HashSet<>();
    }

    /**
     * The uri argument is unused; the answer depends only on whether the loader's load-queue
     * bridge is inactive.
     */
    public boolean isBlocked(URI uri){
        return !(loader.loadQueue.getBridge().isActive());
    }

    public void awaitUri(URI uri){
        int flowCounter = ImageLoader.flowCounter;
        CountDownLatch latch;
        synchronized (this) {
            latch = latches.get(uri);
            if (latch == null) {
                // A count of 0 lets the wait below end at once; a count of 1 needs one countDown
                // from releaseUri.
                latch = new CountDownLatch(releasedUris.contains(uri) ? 0 : 1);
                latches.put(uri, latch);
            }
        }

        loader.networkReader.log(strings[2], uri.toString());

        // The loop waits again after an interrupt, which is only logged, and stops early only if
        // the flowCounter read on entry was nonzero.
        while (latch.getCount() != 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                ApptimizeLog.warningForced(ImageLoader.TAG, strings[1], e);
                if (flowCounter != 0) {
                    break;
                }
            }
        }
    }

    public void releaseUri(URI uri){
        int flowCounter = ImageLoader.flowCounter;
        CountDownLatch latch;
        synchronized (this) {
            // Marking the URI released under the lock means a later awaitUri gets a zero-count
            // latch instead of blocking.
            releasedUris.add(uri);
            latch = latches.get(uri);
            latches.remove(uri);
        }
        if (latch != null)
        {
            latch.countDown();
        }

        loader.bridge.write(strings[0], loader.getChecksum(), new Object[]{uri.toString()});
        if (flowCounter != 0) {
            ApptimizeTask.pendingFlag = ApptimizeTask.pendingFlag ? false : true;
        }
    }

    /**
     * Stores and releases only if the downloader already contains the URI or the bridge is active;
     * otherwise nothing happens.
     */
    void storeResponse(URI uri, byte[] bytes) {
        if (loader.downloader.contains(uri)||
                loader.loadQueue.getBridge().isActive()
                )
        {
            loader.downloader.store(uri, bytes);
            loader.latchTracker.releaseUri(uri);
        }
    }

    void flushPending() {
        if (loader.loadQueue.getBridge().isActive() ||
                (loader.dashboardChannel != null && loader.dashboardChannel.isReady()))
        {
            loader.downloader.flush(releasedUris);
        }
    }

    private final Map<URI, CountDownLatch> latches;
    private final Set<URI> releasedUris;
    final ImageLoader loader;
    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
