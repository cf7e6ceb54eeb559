/*
 * Fires on each interception of the hooked start method; the method and its arguments play no part
 * in what the registry is told.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hook that passes the intercepted call's receiver to the registry as started.
 */
class FragmentStartHook extends MethodHook {

    final LifecycleHookRegistry registry;

    FragmentStartHook(LifecycleHookRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onInvoke(Method method, Object fragment, Object[] args) {
        registry.notifyStarted(fragment);
    }

}
