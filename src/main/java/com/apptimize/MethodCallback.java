/*
 * invokeAfter ignores the result and forwards to onInvoke, which subclasses override and which
 * does nothing by default.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Runs after a hooked method returns; flag, branchState and stopIteration are guard flags.
abstract class MethodCallback {
    static boolean flag;
    static int branchState;
    static boolean stopIteration;

    public void invokeAfter(Method method, Object target, Object[] arguments, Object result) {
        onInvoke(method, target, arguments);
    }

    public void onInvoke(Method method, Object target, Object[] arguments) {
    }
}
