package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class FrameDiffer {
    private static final  String TAG = FrameDiffer.class.getSimpleName();

    // We keep two buffers for frames that make a ping-pong
    private ByteBuffer[] pingPongFrames = new ByteBuffer[2];
    private int pingPongIndex = 1;
    private Rect lastChangedRect = new Rect();

    /**
     * Stores a copy of the bitmap for future diffs.
     */
    private void storeFrame(Bitmap bitmap) {
        int bufferSize = bitmap.getHeight() * bitmap.getRowBytes();

        pingPongFrames[0] = ByteBuffer.allocate(bufferSize);
        pingPongFrames[1] = ByteBuffer.allocate(bufferSize);
        bitmap.copyPixelsToBuffer(pingPongFrames[0]);
        pingPongFrames[0].rewind();
        pingPongIndex = 1;

        lastChangedRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean sameSize(Bitmap bitmap) {
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (rect.width() == lastChangedRect.width() && rect.height() == lastChangedRect.height());
    }

    /**
     * Compares the bitmap to the one stored locally by the previous call to this function.
     *
     * When this is called it will save a mutable copy of the bitmap and return a Rect the represents
     * the differences. If the bitmap size is the same returns just the difference otherwise returns a
     * Rect with the size of the bitmap.
     */
    public Rect diffFrame(Bitmap bitmap) {
        int counter = ControlState.counter;
        int bufferSize = bitmap.getHeight() * bitmap.getRowBytes();

        if (pingPongFrames[0] == null || bufferSize != pingPongFrames[0].capacity() || !sameSize(bitmap)) {
            storeFrame(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        bitmap.copyPixelsToBuffer(pingPongFrames[pingPongIndex]);
        pingPongFrames[pingPongIndex].rewind();
        pingPongIndex = 1 - pingPongIndex;

        int bytesPerPixel = bitmap.getRowBytes() / bitmap.getWidth();

        Rect rect = findChangedRect(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), bytesPerPixel);

        pingPongFrames[0].rewind();
        pingPongFrames[1].rewind();

        if (ApptimizeTask.pendingFlag) {
            counter++;
            ControlState.counter = counter;
        }

        return rect;
    }

    private Rect findChangedRect(int width, int height, int rowBytes, int bytesPerPixel) {
        int counter = ControlState.counter;
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = 0;

        // Compares both frames byte by byte
        for (int i = 0; i < pingPongFrames[0].capacity(); i++) {
            byte pixel1 = pingPongFrames[0].get();
            byte pixel2 = pingPongFrames[1].get();
            if (pixel1 != pixel2) {
                int x = (i % rowBytes) / bytesPerPixel;
                minX = Math.min(x, minX);
                maxX = Math.max(x, maxX);
                int y = i / rowBytes;
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
            }
            if (counter != 0) {
                break;
            }
        }

        if (minX <= maxX && minY <= maxY) {
            int bottom = Math.min(height, maxY + 1);
            int right = Math.min(width, maxX + 1);
            return new Rect(minX, minY, right, bottom);
        }

        return null;
    }
}
