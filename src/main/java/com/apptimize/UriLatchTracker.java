package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UriLatchTracker {
    private UriLatchTracker(ImageLoader outer)
    {
        this.outer = outer;
        latches = new HashMap<>();
        pendingUris = new HashSet<>();
    }

    UriLatchTracker(ImageLoader outer, AccessMarker marker)
    {
        this(outer);
    }

    public boolean isBlocked(URI uri){
        return !(outer.loadQueue.getTracker().isActive());
    }

    public void awaitUri(URI uri){
        int DEXprelink = ImageLoader.flowCounter;
        CountDownLatch latch;
        synchronized (this) {
            latch = latches.get(uri);
            if (latch == null) {
                latch = new CountDownLatch(pendingUris.contains(uri) ? 0 : 1);
                latches.put(uri, latch);
            }
        }

        outer.networkReader.log(strings[2], uri.toString());

        while (latch.getCount() != 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Log2.warningForced(ImageLoader.TAG, strings[1], e);
                if (DEXprelink != 0) {
                    break;
                }
            }
        }
    }

    public void releaseUri(URI uri){
        int DEXprelink = ImageLoader.flowCounter;
        CountDownLatch latch;
        synchronized (this) {
            pendingUris.add(uri);
            latch = latches.get(uri);
            latches.remove(uri);
        }
        if (latch != null)
        {
            latch.countDown();
        }

        outer.diskReader.write(strings[0], outer.getTime(), new Object[]{uri.toString()});
        if (DEXprelink != 0) {
            ApptimizeTask.pendingFlag = ApptimizeTask.pendingFlag ? false : true;
        }
    }

    void storeResponse(URI uri, byte[] bytes) {
        if (outer.downloader.contains(uri)||
                outer.loadQueue.getTracker().isActive()
                )
        {
            outer.downloader.store(uri, bytes);
            outer.cacheManager.releaseUri(uri);
        }
    }

    private void flushPending() {
        if (outer.loadQueue.getTracker().isActive() ||
                (outer.diskCache != null && outer.diskCache.isReady()))
        {
            outer.downloader.flush(pendingUris);
        }
    }

    static void flushPendingUris(UriLatchTracker tracker) {
        tracker.flushPending();
    }

    private final Map<URI, CountDownLatch> latches;
    private final Set<URI> pendingUris;
    final ImageLoader outer;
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
