/*
 * Builds a config snapshot from stored JSON text and leaves all the other collections empty.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

class SnapshotFactory {
    static ConfigSnapshot create(String stored, ParseContext context) {
        MetaMetaData metadata = null;
        try {
            // With no stored text, or text that fails to parse, the snapshot gets null metadata; a
            // parse error is only logged.
            metadata = stored == null ? null : MetaMetaData.fromJson(new JSONObject(stored), context);
        } catch (JSONException e) {
            ApptimizeLog.warningForced(SyncManager.logTag, "", e);
        }
        return new ConfigSnapshot(metadata, new HashMap<String, Variable>(), new HashMap<String, Variable>(), new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<ChangeEntry>());
    }
}
