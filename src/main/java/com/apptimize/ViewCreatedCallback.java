/*
 * Runs after a hooked method returns and, when the result is a View, tells the lifecycle registry
 * which target produced it; any other result, including null, is ignored.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewCreatedCallback extends MethodHook {
    final LifecycleHookRegistry registry;

    ViewCreatedCallback(LifecycleHookRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void invokeAfter(Method method, Object target, Object[] arguments, Object result) {
        if (result instanceof View) {
            registry.notifyViewEvent(target, (View) result);
        }
    }
}
