/*
 * Records the first argument of each intercepted call as the value of one fixed attribute in a
 * fixed namespace, passing it to the recorder held by the shared hooks.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AttributeInvocationHandler extends MethodHook {

    final AttributeHooks hooks;
    final AttributeNamespace namespace;
    final String attribute;

    AttributeInvocationHandler(AttributeHooks hooks, AttributeNamespace namespace, String attribute) {
        this.hooks = hooks;
        this.namespace = namespace;
        this.attribute = attribute;
    }

    @Override
    public void onInvoke(Method method, Object proxy, Object[] args) {
        Object value = args[0];
        hooks.recorder.recordAttribute(namespace, attribute, value);
    }

}
