package com.apptimize;

class PlainConverter<S, T> implements Converter<S, T> {
    private final Class<S> serialized;
    private final Class<T> value;

    PlainConverter(Class<S> serialized, Class<T> value) {
        this.serialized = serialized;
        this.value = value;
    }

    @Override
    public Class<S> serializedType() {
        return serialized;
    }

    @Override
    public Class<T> valueType() {
        return value;
    }

    @Override
    public S serialize(T v) {
        return serialized.cast(serialized == String.class && v != null ? v.toString() : v);
    }

    @Override
    public T deserialize(S v) {
        if (value == Integer.class) {
            return value.cast(((Number) v).intValue());
        }
        if (value == Float.class) {
            return value.cast(((Number) v).floatValue());
        }
        return value.cast(v);
    }
}
