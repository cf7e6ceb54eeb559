package com.apptimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleHookRegistry {
    static final String TAG = EventCollector.class.getSimpleName();
    private List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private boolean warned = false;

    public void addListener(LifecycleListener listener) {
        this.listeners.add(listener);
    }

    public LifecycleHookRegistry(ClassLoader classLoader) {
        int gen = RuntimeFlags.mode;
        if (!HookRegistry.isHookingActive()) {
            Log2.warning(TAG, String.format(enc(""), new Object[0]));
            return;
        }
        boolean handlerFound = false;
        for (String name : new String[]{enc(""), enc("")}) {
            try {
                registerHooks(classLoader.loadClass(name));
                handlerFound = true;
            } catch (ClassNotFoundException ex) {
                if (!(handlerFound || name.equals(enc("")))) {
                    warnOnce();
                    StringBuilder sb = new StringBuilder();
                    sb.append(enc(""));
                    sb.append(name);
                    Log2.debug(TAG, sb.toString(), ex);
                }
            }
            if (gen != 0) {
                break;
            }
        }
    }

    private void registerHooks(Class<?> handlerClass) {
        try {
            HookRegistry.registerCallback(MethodLookup.findMethod(handlerClass, enc(""), Activity.class), new ActivityMethodCallback(this));
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(handlerClass, enc(""), new Class[0]), new DelegateCallHandlerB(this));
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(handlerClass, enc(""), new Class[0]), new ObjectMethodCallback(this));
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(handlerClass, enc(""), new Class[0]), new DelegateCallHandlerD(this));
        } catch (NoSuchMethodException ex) {
            warnOnce();
            Log2.error(TAG, enc(""), ex);
        }
    }

    private void hookLayoutInflation(Object activity) {
        try {
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(activity.getClass(), enc(""), LayoutInflater.class, ViewGroup.class, Bundle.class), new ViewCreatedCallback(this));
        } catch (NoSuchMethodException ex) {
            warnOnce();
            Log2.error(TAG, enc(""), ex);
        }
    }

    private void warnOnce() {
        if (!this.warned) {
            Log2.warningForced(TAG, enc(""));
            this.warned = true;
        }
    }

    private void notifyActivityEvent(Object activity, Activity previous) {
        int gen = RuntimeFlags.mode;
        for (LifecycleListener l : this.listeners) {
            l.onActivityEvent(activity, previous);
            if (gen != 0) {
                break;
            }
        }
    }

    final void notifyCreated(Object activity) {
        int gen = RuntimeFlags.mode;
        for (LifecycleListener l : this.listeners) {
            l.onCreated(activity);
            if (gen != 0) {
                break;
            }
        }
    }

    final void notifyStarted(Object activity) {
        int gen = RuntimeFlags.mode;
        for (LifecycleListener l : this.listeners) {
            l.onStarted(activity);
            if (gen != 0) {
                break;
            }
        }
    }

    final void notifyStopped(Object activity) {
        int gen = RuntimeFlags.mode;
        for (LifecycleListener l : this.listeners) {
            l.onStopped(activity);
            if (gen != 0) {
                break;
            }
        }
    }

    private void notifyViewEvent(Object activity, View view) {
        int gen = RuntimeFlags.mode;
        for (LifecycleListener l : this.listeners) {
            l.onViewEvent(activity, view);
            if (gen != 0) {
                break;
            }
        }
    }

    // Entry points used by the hook callbacks.
    static void registerLayoutHook(LifecycleHookRegistry registry, Object activity) {
        registry.hookLayoutInflation(activity);
    }

    static void dispatchActivityEvent(LifecycleHookRegistry registry, Object activity, Activity previous) {
        registry.notifyActivityEvent(activity, previous);
    }

    static void dispatchViewEvent(LifecycleHookRegistry registry, Object activity, View view) {
        registry.notifyViewEvent(activity, view);
    }

    // XOR-decodes an obfuscated string literal.
    private static String enc(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int keyIndex = i % 5;
            chars[i] = (char) (chars[i] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 82 : 4 : 40 : 69 : 65));
        }
        return new String(chars).intern();
    }
}
