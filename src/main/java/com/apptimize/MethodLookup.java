/*
 * Reflective lookup that walks up the class chain with getDeclaredMethod, so private and protected
 * methods of superclasses are found, which getMethod would miss.
 */
package com.apptimize;

import java.lang.reflect.Method;

class MethodLookup {
    // The method declared by the type or the nearest of its superclasses.
    static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // next superclass
            }
        }
        // Interfaces are never searched, and the message holds only the method name.
        throw new NoSuchMethodException(name);
    }
}
