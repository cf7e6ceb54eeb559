/*
 * Streams screen frames and image requests to the dashboard over the tracker. Each frame is drawn
 * from the current activity's decor view and diffed against the previous one. Only the changed
 * rectangle goes out, as a Base64 PNG with its left and top offset. Image URIs queue in requested
 * until sendRequests drains them. Both kinds of message carry the version last set, and nothing is
 * sent unless a tracker and an active connection exist.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class DashboardChannel {
    private final ViewEngine owner;
    private final ApptimizeTracker tracker;
    private final ActivityTracker activityTracker;
    /**
     * Insertion-ordered and free of duplicates, so each pending URI is asked for once per drain,
     * in the order it was first requested.
     */
    private final Set<URI> requested = new LinkedHashSet<URI>();
    private final FrameDiffer differ = new FrameDiffer();
    private String version = "";

    DashboardChannel(ViewEngine owner, ApptimizeTracker tracker, RunState store, ActivityTracker activityTracker) {
        this.owner = owner;
        this.tracker = tracker;
        this.activityTracker = activityTracker;
    }

    synchronized void setVersion(String version) {
        this.version = version;
    }

    private synchronized String getVersion() {
        return version;
    }

    synchronized void requestImage(URI uri) {
        requested.add(uri);
        activityTracker.runOnActivity(new ImageRequestCallback(this));
    }

    boolean isReady() {
        return tracker != null && ActiveConnection.get() != null;
    }

    void flush() {
        if (isReady()) {
            activityTracker.runOnActivity(new FrameCaptureCallback(this));
            activityTracker.runOnActivity(new ImageRequestCallback(this));
        }
    }

    // the dashboard's answer to an image request
    void applyConfig(JSONObject json) {
        owner.imageLoader.handleResponse(json);
    }

    void handleActivity(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so such a frame is skipped.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        Rect rect = differ.diffFrame(frame);
        // When the differ returns no rectangle, nothing is sent for this frame.
        if (rect == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height()).compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            tracker.sendMessage(new JSONObject().put("type", "frame").put("version", getVersion())
                    .put("left", rect.left).put("top", rect.top)
                    .put("image", Base64Codec.encode(png.toByteArray())));
        } catch (JSONException e) {
            ApptimizeLog.warning(ViewEngine.TAG, "", e);
        }
    }

    void sendRequests(Activity activity) {
        if (!isReady()) {
            return;
        }
        List<URI> uris;
        // Copying and clearing under the lock lets requestImage keep adding while messages go out.
        // A URI added during the send waits for the next drain instead of being lost or sent
        // twice.
        synchronized (this) {
            uris = new ArrayList<URI>(requested);
            requested.clear();
        }
        for (URI uri : uris) {
            try {
                tracker.sendMessage(new JSONObject().put("type", "image").put("uri", uri.toString()).put("version", getVersion()));
            } catch (JSONException e) {
                ApptimizeLog.warning(ViewEngine.TAG, "", e);
            }
        }
    }
}
