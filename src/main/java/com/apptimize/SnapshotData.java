/*
 * Holds a parsed set of keyed entries, a list of items and a version, and converts it to and from
 * JSON. fromJson parses entries, items and version, then lets parseExtras apply feature flags to
 * the entry map before the constructor copies everything into unmodifiable collections. Parsing
 * checks that each entry's map key parses as a long and equals the entry's id, and that each
 * feature flag's key equals its map key, throwing JSONException otherwise. Items that fail to
 * parse as experiments are rebuilt from the same JSON as feature flags.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable set of parsed entries and items with a version number.
 */
public class SnapshotData
{
    /**
     * An empty snapshot starts at version 1.
     */
    SnapshotData()
    {
        this.entries = Collections.unmodifiableMap(new HashMap<Long, Experiment>());
        this.items = Collections.unmodifiableList(new ArrayList<Experiment>());
        this.version = 1L;
    }

    SnapshotData(Map<Long, Experiment> entries, List<Experiment> items, long version)
    {
        // Null collections are rejected before anything is stored.
        if (entries == null)
            throw new NullPointerException();
        if (items == null)
            throw new NullPointerException();

        // Copies are taken, so the caller's map and list can change later without affecting this
        // snapshot.
        this.entries = Collections.unmodifiableMap(new HashMap<>(entries));
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.version = version;
    }

    /**
     * The entries, items and version are written under keys from the string table; each nested
     * object comes from the element's own toJson.
     */
    public synchronized JSONObject toJson() throws JSONException
    {
        JSONObject data = new JSONObject();
        data.put(str(10), entriesToJson());
        data.put(str(9), itemsToJson());
        data.put(str(11), version);
        return data;
    }

    private synchronized JSONObject entriesToJson() throws JSONException
    {
        // When DebugFlags.mode is nonzero, only the first entry is written; the same applies to
        // the loops below.
        int flags = DebugFlags.mode;
        JSONObject entriesData = new JSONObject();
        for (Map.Entry<Long, Experiment> entry : entries.entrySet())
        {
            entriesData.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            if (flags != 0) break;
        }
        return entriesData;
    }

    private synchronized JSONArray itemsToJson() throws JSONException
    {
        int flags = DebugFlags.mode;
        JSONArray itemsData = new JSONArray();
        for (Experiment item : items)
        {
            itemsData.put(item.toJson());
            if (flags != 0) break;
        }
        return itemsData;
    }

    public static SnapshotData fromJson(JSONObject snapshot, ParseContext config) throws JSONException
    {
        Map<Long, Experiment> entries = parseEntries(snapshot, config);
        List<Experiment> items = parseItems(snapshot, config);
        long version = snapshot.getLong(str(0));
        // parseExtras runs before the constructor copies the map, so any entries it adds or
        // changes are part of the snapshot.
        parseExtras(snapshot, entries);
        return new SnapshotData(entries, items, version);
    }

    private static Map<Long, Experiment> parseEntries(JSONObject snapshot, ParseContext config) throws JSONException
    {
        int flags = DebugFlags.mode;
        Map<Long, Experiment> entries = new HashMap<>();
        // A snapshot without the checked key yields an empty entry map rather than an error.
        if (!snapshot.has(str(5)))
            return entries;

        JSONObject entriesData = snapshot.getJSONObject(str(4));
        for (Iterator entriesIterator = entriesData.keys(); entriesIterator.hasNext(); )
        {
            String key = (String) entriesIterator.next();
            try
            {
                // The key must parse as a long; for example, a non-numeric key makes the method
                // throw a JSONException whose message ends with the key.
                Long.parseLong(key);
            }
            catch (NumberFormatException e)
            {
                throw new JSONException(str(3) + key);
            }
            Experiment experiment = Experiment.fromJson(entriesData.getJSONObject(key), config);
            // the map key has to match the id stored in the entry
            if (!Long.valueOf(key).equals(experiment.getId()))
                throw new JSONException(str(6));
            entries.put(Long.parseLong(key), experiment);
            if (flags != 0) break;
        }
        return entries;
    }

    private static List<Experiment> parseItems(JSONObject snapshot, ParseContext config) throws JSONException
    {
        int flags = DebugFlags.mode;
        List<Experiment> items = new ArrayList<>();
        // getJSONArray throws if the items array is absent, so unlike entries, items are required.
        JSONArray itemsData = snapshot.getJSONArray(str(2));
        for (int i = 0; i < itemsData.length(); ++i)
        {
            Experiment item = null;
            try
            {
                item = Experiment.fromJson(itemsData.getJSONObject(i), config);
            }
            catch (JSONException e)
            {
                // The failure is only logged at debug level and parsing continues with the
                // fallback below.
                ApptimizeLog.debug(TAG, str(1));
            }
            // fall back to building the entry from the raw object
            if (item == null)
            {
                // If FeatureFlag.fromJson itself throws, the exception escapes and the whole parse
                // fails.
                item = ValueUtils.buildEntry(FeatureFlag.fromJson(itemsData.getJSONObject(i)));
            }
            // A null result from buildEntry drops that item without error.
            if (item != null)
            {
                items.add(item);
            }
            if (flags != 0) break;
        }
        return items;
    }

    private static void parseExtras(JSONObject snapshot, Map<Long, Experiment> entries) throws JSONException
    {
        int flags = DebugFlags.mode;
        // Feature flags are optional: optJSONObject returns null when they are absent and nothing
        // is applied.
        JSONObject featureFlags = snapshot.optJSONObject(str(8));
        if (featureFlags == null)
            return;
        for (Iterator flagsIterator = featureFlags.keys(); flagsIterator.hasNext(); )
        {
            String key = (String) flagsIterator.next();
            FeatureFlag featureFlag = FeatureFlag.fromJson(featureFlags.getJSONObject(key));
            // Each flag's own key must match its map key, or parsing fails.
            if (!key.equals(featureFlag.key))
                throw new JSONException(str(7));
            // The entries map is passed in, so this call works on the map that fromJson will copy
            // into the snapshot.
            ValueUtils.buildEntry(featureFlag, entries);
            if (flags != 0) break;
        }
    }

    public Map<Long, Experiment> getEntries()
    {
        return entries;
    }

    public List<Experiment> getItems()
    {
        return items;
    }

    public long getVersion()
    {
        return version;
    }

    private final Map<Long, Experiment> entries;
    private final List<Experiment> items;
    private final long version;
    private static final String[] strings;
    private static final String TAG;
    static
    {
        // Each table entry is decoded once, at class load, and read later by index through str.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n)
        {
            strings[n] = decode(encoded[n]);
        }
        TAG = SnapshotData.class.getSimpleName();
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded)
    {
        // Each char is XORed with a mask chosen by its position modulo 5; length is kept, applying
        // decode twice returns the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; ++n)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 44;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    private static String str(int index)
    {
        return strings[index];
    }
}
