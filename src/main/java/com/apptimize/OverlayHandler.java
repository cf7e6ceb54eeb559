/*
 * Handles UI commands by forwarding them to the view engine. Refresh schedules an update, update
 * applies a config, and a disconnect refreshes the engine. applyChanges and notifyListeners wait
 * for an activity through the engine's activity tracker. Filter, process and select do nothing.
 * Reporting sends the engine's trackers for the current activity as a "views" message through the
 * sender.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

class OverlayHandler implements UiCommandHandler {
    final ViewEngine owner;
    final ApptimizeTracker sender;

    OverlayHandler(ViewEngine owner, ApptimizeTracker sender) {
        this.owner = owner;
        this.sender = sender;
    }

    @Override
    public void refresh() {
        this.owner.scheduleUpdate();
    }

    @Override
    public void query(JSONObject command) {
        // A query is answered by reporting the current trackers, and the command's contents are
        // not read.
        notifyListeners();
    }

    @Override
    public void filter(JSONObject command) {
    }

    @Override
    public void process(JSONObject command) {
    }

    @Override
    public void update(JSONObject command) {
        this.owner.applyConfig(command);
    }

    @Override
    public void applyChanges(final JSONObject command) {
        // Deferred until an activity is available, because the engine applies the changes against
        // one. The command is final so the callback can capture it.
        this.owner.activityTracker.runOnActivity(new PendingEvent() {
            @Override
            public void onActivity(Activity activity) {
                OverlayHandler.this.owner.applyChanges(activity, command);
            }
        });
    }

    @Override
    public void select(JSONObject command) {
    }

    @Override
    public void notifyDisconnected() {
        this.owner.refresh(true);
    }

    @Override
    public void notifyListeners() {
        this.owner.activityTracker.runOnActivity(new PendingEvent() {
            @Override
            public void onActivity(Activity activity) {
                // With no sender there is nowhere to report, so the trackers JSON is never built.
                if (OverlayHandler.this.sender == null) {
                    return;
                }
                try {
                    OverlayHandler.this.sender.sendMessage(new JSONObject().put("views", OverlayHandler.this.owner.getTrackersJson(activity)));
                } catch (JSONException e) {
                    // A JSON failure is logged as a warning and that report is dropped.
                    ApptimizeLog.warning(ViewEngine.TAG, "", e);
                }
            }
        });
    }
}
