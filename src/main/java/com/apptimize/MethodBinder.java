/*
 * Collects named reflective methods, made accessible, then registers an ActionHandler for them on
 * a ProcessBridge under a provider name built from the target's class. build and buildLog differ
 * in that name and in the session handed to the handler. Both return a sender bound to the same
 * provider string as the handler they register.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Binds an object's methods by name to the method bridge.
class MethodBinder {
    private final Object target;
    /**
     * Keyed by the name callers use; binding a name again replaces the earlier method.
     */
    private final Map<String, Method> methods = new HashMap<>();

    MethodBinder(Object target) {
        this.target = target;
    }

    MethodBinder bind(String name, Method method) {
        // Lets private and package-private methods be invoked reflectively later.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    // Calls checked against the object's own checksum.
    RemoteCallSender build(ProcessBridge bridge) {
        MethodInvoker invoker = new MethodInvoker(target, methods);
        // A target that is itself a TimedSession becomes the handler's session; otherwise the
        // invoker serves as one.
        return attach(bridge, target.getClass().getName(), invoker, target instanceof TimedSession ? (TimedSession) target : invoker);
    }

    // Calls with no checksum to check.
    LogWriter buildLog(ProcessBridge bridge) {
        MethodInvoker invoker = new MethodInvoker(target, methods);
        // The provider name is the class name followed by LogWriter.TAG.
        return new LogWriter(invoker, attach(bridge, target.getClass().getName() + LogWriter.TAG, invoker, invoker));
    }

    private RemoteCallSender attach(ProcessBridge bridge, String provider, MethodInvoker invoker, TimedSession session) {
        // The handler is registered before the sender is returned, so it exists before any call
        // goes through that sender.
        bridge.register(new ActionHandler(bridge, provider, invoker, session));
        return new RemoteCallSender(bridge, provider);
    }
}
