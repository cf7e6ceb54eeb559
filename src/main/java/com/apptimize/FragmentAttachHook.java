/*
 * Intercepts a fragment attach call and reports the fragment, together with the activity taken
 * from the call's arguments, to the lifecycle registry.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

class FragmentAttachHook extends MethodHook {
    final LifecycleHookRegistry registry;

    FragmentAttachHook(LifecycleHookRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onInvoke(Method method, Object fragment, Object[] args) {
        // The first argument must be an Activity, or the cast throws ClassCastException.
        registry.notifyActivityEvent(fragment, (Activity) args[0]);
    }
}
