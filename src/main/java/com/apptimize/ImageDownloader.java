/*
 * Loads image bitmaps by URI from memory first, then a disk cache, then the network, and passes
 * finished ones to a delivery callback. Downloaded bytes stay in memory after store until flush
 * writes chosen URIs to files named by hash; contains and read look in both places. A URI that the
 * latch tracker reports as blocked is waited on and reread rather than downloaded. Every access to
 * the memory map holds the instance lock.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

class ImageDownloader {
    private final BitmapDelivery delivery;
    private final File directory;
    private final ExecutorService pool;
    private final NetworkAccess network;
    private final UriLatchTracker latchTracker;
    /**
     * Downloaded bytes that are not yet on disk; flush moves entries from here to files.
     */
    private final Map<URI, byte[]> held = new HashMap<URI, byte[]>();

    ImageDownloader(BitmapDelivery delivery, Context context, ExecutorService pool, NetworkAccess network, UriLatchTracker latchTracker) {
        this.delivery = delivery;
        this.directory = new File(context.getCacheDir(), "images");
        this.pool = pool;
        this.network = network;
        this.latchTracker = latchTracker;
    }

    /**
     * A null bitmap is never delivered, so missing, undecodable or failed images produce no
     * callback.
     */
    void loadAsync(final URI uri, final int requestId) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(uri);
                if (bitmap != null) {
                    delivery.deliver(uri, bitmap, requestId);
                }
            }
        });
    }

    Bitmap loadBitmap(URI uri) {
        try {
            byte[] bytes = read(uri);
            // A blocked URI is waited on and then only reread from memory and disk; it is never
            // downloaded, so bytes that are still missing give null.
            if (bytes == null && latchTracker.isBlocked(uri)) {
                latchTracker.awaitUri(uri);
                bytes = read(uri);
            } else if (bytes == null && !network.isDisabled()) {
                bytes = download(uri);
                // Fresh bytes go to memory only and reach disk when flush is called with this URI.
                store(uri, bytes);
            }
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            ApptimizeLog.warningForced(ImageLoader.TAG, "", e);
            return null;
        }
    }

    synchronized boolean contains(URI uri) {
        return held.containsKey(uri) || file(uri).exists();
    }

    synchronized void store(URI uri, byte[] bytes) {
        held.put(uri, bytes);
    }

    synchronized void flush(Set<URI> uris) {
        for (URI uri : uris) {
            byte[] bytes = held.remove(uri);
            if (bytes == null) {
                continue;
            }
            // Created before each write, so the directory need not exist yet.
            directory.mkdirs();
            try (OutputStream out = new FileOutputStream(file(uri))) {
                out.write(bytes);
            } catch (IOException e) {
                ApptimizeLog.warningForced(ImageLoader.TAG, "", e);
            }
        }
    }

    private synchronized byte[] read(URI uri) throws IOException {
        if (held.containsKey(uri)) {
            return held.get(uri);
        }
        File file = file(uri);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    private File file(URI uri) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.toString().getBytes(StandardCharsets.UTF_8));
            // SHA-1 gives 20 bytes; BigInteger(1, …) reads them as a positive number and %040x
            // pads to 40 hex digits, so a digest that starts with a zero byte still names a
            // 40-character file.
            return new File(directory, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] download(URI uri) throws IOException {
        // An error status makes getInputStream throw IOException, which loadBitmap logs and turns
        // into null.
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
