/*
 * Reads a view property by following a chain of no-argument getters named in a comma-delimited
 * path. The chain starts at the view, and the final result is cast to the target type. The class
 * is abstract, so subclasses supply the rest of the ViewAccessor contract.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;

abstract class ReflectiveProperty<T, V> extends ViewAccessor<T, V> {
    private final Class<T> type;
    private final Class<V> viewClass;
    private final String[] path;

    ReflectiveProperty(Class type, Class classOfTarget, String commaDelimitedPath) {
        this.type = type;
        this.viewClass = classOfTarget;
        // The path is split once here. Each segment is trimmed at lookup, so "getLayoutParams,
        // getWidth" also works.
        this.path = commaDelimitedPath.split(",");
    }

    @Override
    public Class<V> getViewClass() {
        return viewClass;
    }

    @Override
    public T getValue(V view) {
        Object value = view;
        try {
            for (String name : path) {
                // A null anywhere in the chain stops further calls and yields null, which
                // type.cast passes through. getMethod finds only public methods.
                value = value == null ? null : value.getClass().getMethod(name.trim()).invoke(value);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are wrapped in LoadException; type.cast can still throw
            // ClassCastException if the result has the wrong type.
            throw new LoadException(e);
        }
        return type.cast(value);
    }
}
