/*
 * Stores a key/value string pair, taken from the first two call arguments, in a per-target map
 * kept inside the shared properties map given at construction.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class PropertiesMapHandler extends MethodCallback {
    final EventTracker owner;
    final Map properties;

    PropertiesMapHandler(EventTracker owner, Map properties) {
        this.owner = owner;
        this.properties = properties;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        // Each target's inner map is created on first use, and a later pair with the same key
        // overwrites the earlier value.
        if (!properties.containsKey(target)) {
            properties.put(target, new HashMap());
        }

        ((Map) properties.get(target)).put((String) arguments[0],
                (String) arguments[1]);
    }
}
