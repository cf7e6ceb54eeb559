/*
 * Parses a string into a JSONArray; malformed input surfaces as a JSONException thrown to the
 * caller.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayParser implements StringParser<JSONArray>
{
    @Override
    public JSONArray parse(String value) throws JSONException
    {
        // JSONArray constructor throws 'JSONException'
        return new JSONArray(value);
    }
}
