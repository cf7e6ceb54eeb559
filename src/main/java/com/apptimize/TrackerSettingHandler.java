/*
 * Exposes the played-experiments tracker as a stored setting under the key playedExperiments:
 * loadValue serializes the tracker to JSON, and applyValue restores it from JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TrackerSettingHandler extends ValueHolder<JSONObject> {
    final PlayedExperimentsTracker tracker;

    TrackerSettingHandler(PlayedExperimentsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getKey() {
        return "playedExperiments";
    }

    @Override
    public JSONObject loadValue() throws JSONException {
        return tracker.tracker.toJson();
    }

    @Override
    public void applyValue(JSONObject value) {
        try {
            // A null value leaves the tracker untouched, and a parse failure is logged rather than
            // rethrown.
            if (value != null) {
                tracker.tracker.load(value);
            }
        } catch (JSONException e) {
            ApptimizeLog.warning(PlayedExperimentsTracker.TAG, "", e);
        }
    }
}
