package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class BitmapWriter {
    private final ImageLoader loader;

    BitmapWriter(ImageLoader loader, AccessMarker marker) {
        this.loader = loader;
    }

    void write(URI uri, Bitmap bitmap, int requestId) {
        loader.deliverBitmap(uri, bitmap, requestId);
    }
}
