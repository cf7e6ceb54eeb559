/*
 * Tests that SyncManager turns published metadata into a ConfigSnapshot and can reapply stored
 * metadata later. newSyncManager() builds a manager over SnapshotSource stores named "metadata"
 * and "preview", registering a listener that records each snapshot it receives in heard.
 * metadata() builds three variants: a readable "color", a "size" variant made unreadable, and a
 * hotfix "fixed". assertApplied() drains the main looper and then checks the first snapshot heard.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    /**
     * Despite its name this is a LoadQueue; newSyncManager sets its context field before building
     * the stores.
     */
    private final LoadQueue context = new LoadQueue(new DiagnosticsReporter(), new RunState(), new ProcessBridge());
    private final EvalContext evalContext = new EvalContext("user", null, new HashMap<String, Object>(), null, null, null, new HashMap<String, Object>(), -1);
    /**
     * Fed by both listener callbacks; assertApplied expects exactly two entries.
     */
    private final List<Object> heard = new ArrayList<>();

    private SyncManager newSyncManager() {
        // Has to come before the SnapshotSource constructors, which read context.context.
        context.context = RuntimeEnvironment.getApplication();
        SnapshotSource store = new SnapshotSource(context.context, "metadata");
        SyncManager syncManager = new SyncManager(new MetaMetaDataManager(store, context, true), store, new SnapshotSource(context.context, "preview"),
                new ArrayList<ImageRequestHandler>(), null, new UpdateNotifier(), new ResourceCache(), "key", "user", "key", context, new Clock());
        syncManager.addListener(new SyncStateListener() {
            public void onRefresh() {
            }

            public void onStateChanged(boolean enabled, SnapshotData snapshotData) {
                heard.add(snapshotData);
            }

            public void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode) {
                heard.add(current);
            }
        });
        return syncManager;
    }

    private static JSONObject variant(long id, String type, String name, Object value) throws Exception {
        // Strings get type "string" and every other value gets "boolean".
        JSONObject variable = new JSONObject().put("type", value instanceof String ? "string" : "boolean").put("name", name).put("value", value);
        // variantId is ten times the experiment id, so experiment 3 has variant 30.
        return new JSONObject().put("experimentId", id).put("experimentType", type).put("variantId", id * 10).put("variantName", "v")
                .put("values", new JSONArray().put(variable));
    }

    private Metadata metadata() throws Exception {
        JSONObject unreadable = variant(2, null, "size", "big");
        // Writes an ItemList with one criterion built from empty JSON into variant 2, the variant
        // the test expects to be left out.
        new ItemList(Collections.singletonList(Criterion.fromJson(new JSONObject(), context))).toJson(unreadable);
        JSONArray variants = new JSONArray().put(variant(1, null, "color", "red")).put(unreadable).put(variant(3, Metadata.HOTFIX, "fixed", true));
        return Metadata.fromJson(new JSONObject().put("priority", 1).put("variants", variants), context);
    }

    private void assertApplied() {
        shadowOf(Looper.getMainLooper()).idle();
        ConfigSnapshot snapshot = (ConfigSnapshot) heard.get(0);
        assertEquals("red", snapshot.getVariable("color").getValue());
        assertEquals(true, snapshot.getVariable("fixed").getValue());
        assertNull(snapshot.getVariable("size"));
        // Only experiment 1 counts as active: the hotfix variable "fixed" is applied, yet
        // experiment 3 is not among the active events.
        assertEquals(Collections.singleton(1L), snapshot.getActiveEvents());
        assertEquals(2, heard.size());
    }

    @Test
    public void publishedMetadataBecomesTheSnapshotTheListenersAreToldOf() throws Exception {
        // Published with etag "etag", hash "hash", empty SnapshotData and no keys.
        newSyncManager().publishEvent(metadata(), "etag", "hash", new SnapshotData(), new HashSet<Long>(), false, evalContext, null);
        assertApplied();
    }

    @Test
    public void aLaterStartReappliesTheStoredMetadata() throws Exception {
        newSyncManager().publishEvent(metadata(), "etag", "hash", new SnapshotData(), new HashSet<Long>(), false, evalContext, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that assertApplied sees only the notices from the second manager.
        heard.clear();
        // The new manager uses the same store names, so it reapplies what the first one stored
        // without anything being published again.
        newSyncManager().applyChanges(new SnapshotData(), new HashSet<Long>(), false, evalContext, new NoopTask(null));
        assertApplied();
    }
}
