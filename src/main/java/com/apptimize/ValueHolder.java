/*
 * Adapts a typed stored value to untyped access: getValue forwards to loadValue, and setValue
 * casts to T before calling applyValue. Because the cast is unchecked, a value of the wrong type
 * fails later, inside the subclass's applyValue override.
 */
package com.apptimize;

import org.json.JSONException;

abstract class ValueHolder<T> {
    abstract String getKey();

    abstract T loadValue() throws JSONException;

    abstract void applyValue(T value);

    Object getValue() throws JSONException {
        return loadValue();
    }

    @SuppressWarnings("unchecked")
    void setValue(Object value) {
        applyValue((T) value);
    }

    /**
     * By default a holder is never removed.
     */
    boolean shouldRemove() {
        return false;
    }
}
