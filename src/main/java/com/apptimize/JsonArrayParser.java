package com.apptimize;

import org.json.JSONArray;

/**
 * Holds no state, so one instance can be reused; each call returns a new array.
 */
final class JsonArrayParser implements StringParser<JSONArray>
{
    @Override
    public JSONArray parse(String value)
    {
        // JSONArray constructor throws 'JSONException'
        return new JSONArray(value);
    }
}
