// Stand-in for the native method-hook engine's interface: what HookRegistry asks of it.
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

interface HookEngine {
    void hook(Method method, int argumentCount, boolean flag);

    void unhook(Method method);

    boolean isAvailable();

    boolean prepare(Context context, boolean flag);

    boolean verify();

    void release();

    String getLastError();
}
