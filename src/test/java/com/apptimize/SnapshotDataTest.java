/*
 * Tests how SnapshotData JSON becomes experiment entries and variables. flag() builds a feature
 * flag object, and call() reaches SnapshotData's private static parsers by reflection, so their
 * exceptions arrive wrapped in InvocationTargetException. Items given as an array are parsed into
 * a list, while extras given as an object fill a map keyed by flag id. The last test exercises
 * ValueUtils directly on a missing value and on one flag.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotDataTest {
    /**
     * For example, flag(7, true) gives key "k7", name "var7", id 7 and value true.
     */
    private static JSONObject flag(long id, Object value) throws JSONException {
        return new JSONObject().put("key", "k" + id).put("name", "var" + id).put("id", id).put("value", value);
    }

    private static Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with that name, so overloads are not told apart.
        for (Method m : SnapshotData.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                // A null receiver means only static methods can be called this way.
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void storedDataWithHiddenKeysIsUnreadable() throws Exception {
        JSONObject stored = new SnapshotData().toJson();
        try {
            // JSON written by toJson of an empty SnapshotData must not be readable by fromJson
            // with a null second argument, which has to throw JSONException.
            SnapshotData.fromJson(stored, null);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void itemsFallBackToFeatureFlags() throws Exception {
        JSONObject snapshot = new JSONObject().put("", new JSONArray().put(flag(7, true)).put(flag(8, "s")));
        @SuppressWarnings("unchecked")
        List<Experiment> items = (List<Experiment>) call("parseItems", snapshot, null);
        assertEquals(2, items.size());
        ValueEntry entry = (ValueEntry) items.get(0);
        assertEquals(7L, entry.getId());
        // The first entry has id 7 and a BooleanVariable named "var7" holding true, so the flag's
        // id, name and value carry over.
        BooleanVariable variable = (BooleanVariable) entry.variant.getValues().get(0);
        assertEquals("var7", variable.getName());
        assertEquals(true, variable.getValue());
    }

    @Test
    public void extrasAreStoredUnderTheirSourceId() throws Exception {
        JSONObject snapshot = new JSONObject().put("", new JSONObject().put("k9", flag(9, 2.5)));
        Map<Long, Experiment> entries = new HashMap<Long, Experiment>();
        // The extras key "k9" matches the flag's key, so the entry is stored under id 9 with a
        // DoubleVariable of 2.5.
        call("parseExtras", snapshot, entries);
        assertEquals(2.5, ((DoubleVariable) ((ValueEntry) entries.get(9L)).variant.getValues().get(0)).getValue());

        JSONObject mismatch = new JSONObject().put("", new JSONObject().put("other", flag(9, 1)));
        try {
            // The key "other" does not match the flag's key "k9", so parsing throws a
            // JSONException that reflection wraps.
            call("parseExtras", mismatch, entries);
            fail();
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }

    @Test
    public void missingValuesBuildNoEntry() throws Exception {
        Map<Long, ValueEntry> sink = new HashMap<Long, ValueEntry>();
        // A StringSource with a null value adds no entry to the sink.
        ValueUtils.buildEntry(new EntryDescriptor(new StringSource(3, null), "n", null), sink);
        assertTrue(sink.isEmpty());
        Map<String, Variable> vars = new HashMap<String, Variable>();
        Map<String, Long> ids = new HashMap<String, Long>();
        // putById records the variable under its name "var4", with id 4 in the parallel ids map.
        ValueUtils.putById(FeatureFlag.fromJson(flag(4, 12)), vars, ids);
        assertEquals(12, vars.get("var4").getValue());
        assertEquals(Long.valueOf(4), ids.get("var4"));
    }
}
