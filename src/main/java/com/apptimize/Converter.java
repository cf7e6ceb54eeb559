/*
 * Two-way conversion between a serialized form S and a value type T.
 */
package com.apptimize;

import org.json.JSONException;

interface Converter<S, T> {
    Class<S> serializedType();

    Class<T> valueType();

    S serialize(T value) throws JSONException;

    T deserialize(S value) throws JSONException;
}
