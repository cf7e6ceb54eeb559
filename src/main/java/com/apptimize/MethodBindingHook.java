/*
 * A method callback that, on each hooked call, tells its ViewBinder the target together with the
 * stored key and method, ignoring the invoked method and the arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class MethodBindingHook extends MethodCallback {
    final ViewBinder binder;
    final PropertyKey binding;
    final Method method;

    MethodBindingHook(ViewBinder binder, PropertyKey binding, Method method) {
        this.binder = binder;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        this.binder.onMethodCalled(target, this.binding, this.method);
    }
}
