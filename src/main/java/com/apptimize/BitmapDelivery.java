/*
 * Forwards a loaded bitmap, its URI and its request id to the owning ImageLoader.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class BitmapDelivery {
    private final ImageLoader loader;

    BitmapDelivery(ImageLoader loader) {
        this.loader = loader;
    }

    void deliver(URI uri, Bitmap bitmap, int requestId) {
        loader.deliverBitmap(uri, bitmap, requestId);
    }
}
