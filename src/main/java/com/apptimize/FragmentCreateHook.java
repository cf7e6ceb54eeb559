/*
 * Intercepts a fragment create call, has the registry hook that fragment's layout inflation, then
 * reports the fragment as created.
 */
package com.apptimize;

import java.lang.reflect.Method;

class FragmentCreateHook extends MethodHook {
    final LifecycleHookRegistry registry;

    FragmentCreateHook(LifecycleHookRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onInvoke(Method method, Object fragment, Object[] args) {
        // Inflation hooking runs before listeners hear of the creation, so they are told only once
        // the hook is in place.
        registry.hookLayoutInflation(fragment);
        registry.notifyCreated(fragment);
    }
}
