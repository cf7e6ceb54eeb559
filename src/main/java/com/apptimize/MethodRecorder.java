/*
 * Adds a method to the property key's methods only when that collection does not already contain
 * it, so recording twice keeps a single entry.
 */
package com.apptimize;

import java.lang.reflect.Method;

class MethodRecorder {
    static void record(PropertyKey ref, Method method) {
        if (!ref.getMethods().contains(method)) {
            ref.addMethod(method);
        }
    }
}
