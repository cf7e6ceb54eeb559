// Stand-in for the native hook engine: no native code runs here, so it hooks nothing and reports itself unavailable.
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

class NativeHookEngine implements HookEngine {
    NativeHookEngine(Class<?> loadedClass, LoadQueue queue) {
    }

    boolean usesAlternateBuild() {
        return false;
    }

    @Override
    public void hook(Method method, int argumentCount, boolean flag) {
    }

    @Override
    public void unhook(Method method) {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean prepare(Context context, boolean flag) {
        return false;
    }

    @Override
    public boolean verify() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public String getLastError() {
        return null;
    }
}
