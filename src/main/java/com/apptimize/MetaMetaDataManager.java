/*
 * Keeps the current MetaMetaData in memory and mirrors it to a snapshot source as a JSON string.
 * reload reads and parses the stored string; persist writes the in-memory value back, and
 * setMetadata updates memory before persisting. The field is volatile, so readers on other threads
 * see the latest record without locking.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class MetaMetaDataManager {
    private final SnapshotSource source;
    private final ParseContext context;
    private volatile MetaMetaData metadata;

    MetaMetaDataManager(SnapshotSource source, ParseContext context, boolean load) {
        this.source = source;
        this.context = context;
        if (load) {
            reload();
        }
    }

    MetaMetaData getMetadata() {
        return metadata;
    }

    void setMetadata(MetaMetaData metadata) {
        this.metadata = metadata;
        persist();
    }

    void reload() {
        String stored = source.load();
        try {
            // A null stored string means nothing was saved and clears the record; unparseable JSON
            // is logged and also clears it.
            metadata = stored == null ? null : MetaMetaData.fromJson(new JSONObject(stored), context);
        } catch (JSONException e) {
            ApptimizeLog.warningForced(SyncManager.logTag, "", e);
            metadata = null;
        }
    }

    void persist() {
        try {
            // The volatile field is read once, so the null check and serialization use the same
            // record.
            MetaMetaData current = metadata;
            source.save(current == null ? null : current.toJson().toString());
        } catch (JSONException e) {
            ApptimizeLog.warningForced(SyncManager.logTag, "", e);
        }
    }
}
