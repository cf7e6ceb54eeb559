/*
 * A method callback that sets both HookRegistry probe flags to true whenever the hooked method
 * runs, whatever the target or arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class GregorianChangeCallback extends MethodCallback {
    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        HookRegistry.firstProbeHit = true;
        HookRegistry.secondProbeHit = true;
    }
}
