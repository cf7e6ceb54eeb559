/*
 * Wraps one method call with its target, arguments and result so it can run as a guarded call.
 * fetch first logs the method, target and arguments with a stack trace under TAG, then returns
 * whatever HookRegistry.invokeCallbacks yields for that target, method, stored result and
 * arguments. TAG is set once at class load by decode.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvocation extends GuardedCall {
    @Override
    public Object fetch() {
        DebugLog.logWithStackTrace(TAG, method, target, args);
        return HookRegistry.invokeCallbacks(target, method, result, args);
    }

    MethodInvocation(final Method method, final Object target, final Object[] args, final Object result) {
        this.method = method;
        this.target = target;
        this.args = args;
        this.result = result;
    }

    final Method method;
    final Object target;
    final Object[] args;
    final Object result;
    private static final String TAG;

    // Decodes the obfuscated string constant
    static {
        TAG = decode("");
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
