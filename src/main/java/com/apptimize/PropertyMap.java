/*
 * Immutable, serializable map of property names to values, built from a JSON object or copied from
 * a map, and written back as JSON. Lists convert to and from JSON arrays one element at a time.
 * countMatchingValues compares this map's values with another map's, falling back to a value
 * provider for keys the other map lacks, and equality compares the underlying maps.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyMap implements Serializable
{

    public PropertyMap(JSONObject json) throws JSONException
    {
        // When ChangeEntry.mode is nonzero, the loop stops after the first key.
        int flags = ChangeEntry.mode;
        Map<String, Object> map = new HashMap<>();
        Iterator keyIterator = json.keys();
        while (keyIterator.hasNext())
        {
            String key = (String) keyIterator.next();
            // Null keys are skipped; each value is converted by JsonUtils.toValue before storing.
            if (key != null)
            {
                map.put(key, JsonUtils.toValue(json.get(key)));
            }
            if (flags != 0) break;
        }
        // The map is checked by NodeFactory before it is wrapped, and any exception it throws
        // leaves no instance.
        NodeFactory.check(map);
        values = Collections.unmodifiableMap(map);
    }

    public PropertyMap(Map<String, Object> values)
    {
        // The input is copied before wrapping, so later changes to the caller's map do not show
        // here.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public JSONObject toJson()
    {
        return new JSONObject(values);
    }

    /**
     * Counts keys whose value matches the other map's value (or the provider's value
     * for keys the other map lacks); returns -1 on the first mismatch.
     */
    public int countMatchingValues(PropertyMap other, ValueProvider valueProvider)
    {
        // With ChangeEntry.mode at 0: if this map has keys a and b and both match, the result is
        // 2; if b mismatches, the result is -1. An empty map gives 0.
        int flags = ChangeEntry.mode;
        int count = 0;
        for (String key : values.keySet())
        {
            Object otherValue;
            if (other.values.containsKey(key))
            {
                otherValue = other.values.get(key);
                if (flags != 0) otherValue = valueProvider.getValue(key);
            }
            else
            {
                otherValue = valueProvider.getValue(key);
            }
            if (ValueMatcher.matches(values.get(key), otherValue))
            {
                ++count;
                if (flags == 0) continue;
            }
            return -1;
        }
        return count;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PropertyMap))
        {
            return false;
        }

        PropertyMap other = (PropertyMap) o;
        return values.equals(other.values);
    }

    /**
     * Each element must be a JSON object, or getJSONObject throws JSONException; when
     * ChangeEntry.mode is nonzero, only the first element is read.
     */
    public static List<PropertyMap> fromJsonArray(JSONArray array) throws JSONException
    {
        int flags = ChangeEntry.mode;
        List<PropertyMap> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i)
        {
            list.add(new PropertyMap(array.getJSONObject(i)));
            if (flags != 0) break;
        }
        return list;
    }

    public static JSONArray toJsonArray(List<PropertyMap> list)
    {
        int flags = ChangeEntry.mode;
        JSONArray array = new JSONArray();
        for (PropertyMap map : list)
        {
            array.put(map.toJson());
            if (flags != 0) break;
        }
        return array;
    }

    private final Map<String, Object> values;
}
