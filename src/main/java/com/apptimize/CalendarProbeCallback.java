/*
 * Method hook callback that sets two static probe flags in HookRegistry.
 */
package com.apptimize;

import java.lang.reflect.Method;

// The first call marks the first probe, a later one the second.
class CalendarProbeCallback extends MethodCallback {
    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        // The check runs before firstProbeHit is set, so a single call never sets secondProbeHit.
        if (HookRegistry.firstProbeHit) {
            HookRegistry.secondProbeHit = true;
        }
        HookRegistry.firstProbeHit = true;
    }
}
