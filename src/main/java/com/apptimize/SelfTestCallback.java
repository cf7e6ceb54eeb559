/*
 * Hook callback that sets the registry's static selfTestPassed flag to true on any invocation.
 */
package com.apptimize;

import java.lang.reflect.Method;

class SelfTestCallback extends MethodCallback {
    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        HookRegistry.selfTestPassed = true;
    }
}
