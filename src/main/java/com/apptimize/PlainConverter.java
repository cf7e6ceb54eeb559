/*
 * Converts between a serialized type and a value type, mostly by casting, and narrows numbers for
 * Integer and Float targets.
 */
package com.apptimize;

class PlainConverter<S, T> implements Converter<S, T> {
    private final Class<S> serializedType;
    private final Class<T> valueType;

    PlainConverter(Class<S> serializedType, Class<T> valueType) {
        this.serializedType = serializedType;
        this.valueType = valueType;
    }

    @Override
    public Class<S> serializedType() {
        return serializedType;
    }

    @Override
    public Class<T> valueType() {
        return valueType;
    }

    @Override
    public S serialize(T value) {
        // When the serialized type is String, a non-null value becomes its toString and null stays
        // null. Otherwise the value is cast as is, which throws ClassCastException on a type
        // mismatch.
        return serializedType.cast(serializedType == String.class && value != null ? value.toString() : value);
    }

    @Override
    public T deserialize(S value) {
        // Integer and Float targets accept any Number and narrow it, so a Double 2.7 becomes
        // Integer 2 or Float 2.7f. A non-Number throws ClassCastException.
        if (valueType == Integer.class) {
            return valueType.cast(((Number) value).intValue());
        }
        if (valueType == Float.class) {
            return valueType.cast(((Number) value).floatValue());
        }
        return valueType.cast(value);
    }
}
