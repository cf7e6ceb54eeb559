/*
 * Builds a reflective getter and setter for one named property of a view class. The name's first
 * letter is upper-cased to form a suffix. getValue calls the public no-argument "get" method and
 * setValue calls the "set" method that takes the given type, which findMethod looks up.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AccessorFactory {
    static <T, V> ViewAccessor<T, V> create(final Class<V> viewClass, final Class<?> type, String name) {
        // For name "alpha" the suffix is "Alpha", so the methods looked up are getAlpha() and
        // setAlpha(type); an empty name throws here because charAt(0) has no character.
        final String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return new ViewAccessor<T, V>() {
            @Override
            public Class<V> getViewClass() {
                return viewClass;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T getValue(V view) {
                try {
                    // The getter is looked up again on every call, and any failure, whether a
                    // missing method, no access, or an exception thrown inside the getter, is
                    // rethrown unchecked as LoadException.
                    return (T) viewClass.getMethod("get" + suffix).invoke(view);
                } catch (Exception e) {
                    throw new LoadException(e);
                }
            }

            @Override
            public void setValue(V view, T value) throws CheckedException {
                try {
                    findMethod().invoke(view, value);
                } catch (Exception e) {
                    // Setter failures, including a missing set method from findMethod, are wrapped
                    // in CheckedException instead, so callers must handle them.
                    throw new CheckedException(e);
                }
            }

            @Override
            public Method findMethod() throws NoSuchMethodException {
                return viewClass.getMethod("set" + suffix, type);
            }
        };
    }
}
