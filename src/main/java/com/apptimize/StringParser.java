/*
 * Turns a stored string into a typed value and may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;

interface StringParser<T> {
    T parse(String value) throws JSONException;
}
