/*
 * Implementations receive the method, its receiver and its original result, and return the value
 * used in its place.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Takes the place of a hooked method's result.
interface ReplacementHook {
    Object replace(Method method, Object receiver, Object result);
}
