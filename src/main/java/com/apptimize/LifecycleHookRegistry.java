/*
 * Installs method hooks on fragment classes through HookRegistry and passes lifecycle events on to
 * the FragmentLifecycleListener objects added to it. The constructor tries to load two class names
 * from the given class loader and registers attach, start, create and stop hooks on the classes it
 * finds. hookLayoutInflation adds a view-creation hook for one fragment's runtime class. Each hook
 * object is built with this registry. The notify methods forward events to the listeners, and
 * lookup failures are logged, with the forced warning issued at most once per instance.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleHookRegistry {
    /**
     * The tag is the simple name of EventCollector, not of this class, so log lines from here
     * appear under that tag.
     */
    static final String TAG = EventCollector.class.getSimpleName();
    /**
     * A copy-on-write list lets addListener run while a notify loop is iterating. The iterator
     * works on a snapshot, so it throws no ConcurrentModificationException.
     */
    private List<FragmentLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Per-instance flag that keeps warnOnce to a single forced warning, however many lookups fail.
     */
    private boolean warned = false;

    public void addListener(FragmentLifecycleListener listener) {
        this.listeners.add(listener);
    }

    public LifecycleHookRegistry(ClassLoader classLoader) {
        int gen = RuntimeFlags.mode;
        // When hooking is not active, the constructor logs a warning and returns without
        // registering any hooks.
        if (!HookRegistry.isHookingActive()) {
            ApptimizeLog.warning(TAG, String.format(enc(""), new Object[0]));
            return;
        }
        // Becomes true once an earlier name has loaded, which silences the report for later
        // misses.
        boolean handlerFound = false;
        for (String name : new String[]{enc(""), enc("")}) {
            try {
                registerHooks(classLoader.loadClass(name));
                handlerFound = true;
            } catch (ClassNotFoundException ex) {
                // A miss is reported only when no earlier class loaded and the name differs from
                // the string it is compared against; otherwise the ClassNotFoundException is
                // swallowed.
                if (!(handlerFound || name.equals(enc("")))) {
                    warnOnce();
                    StringBuilder sb = new StringBuilder();
                    sb.append(enc(""));
                    sb.append(name);
                    ApptimizeLog.debug(TAG, sb.toString(), ex);
                }
            }
            if (gen != 0) {
                break;
            }
        }
    }

    private void registerHooks(Class<?> fragmentClass) {
        try {
            // The attach method is looked up with an Activity parameter, and the other three take
            // none. If one lookup throws, the hooks after it are skipped, while those registered
            // before it stay in place.
            HookRegistry.registerCallback(MethodLookup.findMethod(fragmentClass, enc(""), Activity.class), new FragmentAttachHook(this));
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(fragmentClass, enc(""), new Class[0]), new FragmentStartHook(this));
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(fragmentClass, enc(""), new Class[0]), new FragmentCreateHook(this));
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(fragmentClass, enc(""), new Class[0]), new FragmentStopHook(this));
        } catch (NoSuchMethodException ex) {
            warnOnce();
            ApptimizeLog.error(TAG, enc(""), ex);
        }
    }

    void hookLayoutInflation(Object fragment) {
        try {
            // The lookup uses the passed fragment's runtime class, not a class loaded in the
            // constructor, and needs the parameter list (LayoutInflater, ViewGroup, Bundle). A
            // failure is logged, not rethrown.
            HookRegistry.addCallbackIfAbsent(MethodLookup.findMethod(fragment.getClass(), enc(""), LayoutInflater.class, ViewGroup.class, Bundle.class), new ViewCreatedCallback(this));
        } catch (NoSuchMethodException ex) {
            warnOnce();
            ApptimizeLog.error(TAG, enc(""), ex);
        }
    }

    private void warnOnce() {
        if (!this.warned) {
            ApptimizeLog.warningForced(TAG, enc(""));
            this.warned = true;
        }
    }

    /**
     * Listeners are called in the order they were added. An exception from one listener propagates
     * out of this method and skips the listeners after it; the same holds for every notify method
     * below.
     */
    void notifyActivityEvent(Object fragment, Activity activity) {
        int gen = RuntimeFlags.mode;
        for (FragmentLifecycleListener l : this.listeners) {
            l.onActivityEvent(fragment, activity);
            if (gen != 0) {
                break;
            }
        }
    }

    final void notifyCreated(Object fragment) {
        int gen = RuntimeFlags.mode;
        for (FragmentLifecycleListener l : this.listeners) {
            l.onCreated(fragment);
            if (gen != 0) {
                break;
            }
        }
    }

    final void notifyStarted(Object fragment) {
        int gen = RuntimeFlags.mode;
        for (FragmentLifecycleListener l : this.listeners) {
            l.onStarted(fragment);
            if (gen != 0) {
                break;
            }
        }
    }

    final void notifyStopped(Object fragment) {
        int gen = RuntimeFlags.mode;
        for (FragmentLifecycleListener l : this.listeners) {
            l.onStopped(fragment);
            if (gen != 0) {
                break;
            }
        }
    }

    void notifyViewEvent(Object fragment, View view) {
        int gen = RuntimeFlags.mode;
        for (FragmentLifecycleListener l : this.listeners) {
            l.onViewEvent(fragment, view);
            if (gen != 0) {
                break;
            }
        }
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
