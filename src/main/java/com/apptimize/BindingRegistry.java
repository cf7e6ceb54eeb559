/*
 * Keeps property bindings grouped by the fully qualified name of the view class they belong to,
 * and resolves or serializes them for a view by walking its class hierarchy upward. register
 * stores a binding; registerAndBind also looks up the binding's accessor method and, through
 * attachMethod, installs a MethodBindingHook that reports to the event sink. setEventSink
 * therefore has to run before any method is bound, or hooking is skipped with an error log.
 * findBinding returns the nearest class's binding for a name, while collectViewJson gathers JSON
 * from registered bindings across the hierarchy.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingRegistry {

    /**
     * Simple class name, assigned in the static block after the messages, used as the log tag
     * throughout this class.
     */
    public static final String TAG;
    /**
     * Eight log texts; entries 0 to 2 are format strings filled with a binding name and a view,
     * the rest are joined with a name or binding or logged on their own.
     */
    private static final String[] MESSAGES;
    /**
     * Outer key is the view class's getName(), inner key the binding name; a later binding with
     * the same class and name replaces the earlier one.
     */
    private final Map<String, Map<String, PropertyKey<?, ?, ?>>> bindingsByClass = new HashMap<>();
    /**
     * Receiver handed to each MethodBindingHook when it is created; while this is null,
     * attachMethod hooks nothing.
     */
    private ViewBinder eventSink;

    static {
        String[] messages = new String[8];
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        messages[3] = decode("");
        messages[4] = decode("");
        messages[5] = decode("");
        messages[6] = decode("");
        messages[7] = decode("");
        MESSAGES = messages;
        TAG = BindingRegistry.class.getSimpleName();
    }

    // Reverses the XOR masking applied to the stored message texts.
    private static String decode(String encoded) {
        // Each character is XORed with one of five masks picked by its index modulo 5, so index 5
        // reuses the index 0 mask; interning lets repeated texts share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 44;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Only reports: an image-typed value (Drawable or ImageResource) whose name ImageLoader does
     * not know gets an error log, but registration still goes ahead.
     */
    private static void logUnsupportedTarget(PropertyKey<?, ?, ?> binding) {
        Class type = binding.getConverter().valueType();
        if ((Drawable.class.isAssignableFrom(type) || ImageResource.class.isAssignableFrom(type)) && !ImageLoader.isKnownType(binding.getName())) {
            ApptimizeLog.error(TAG, MESSAGES[3] + binding.getName() + MESSAGES[4]);
        }

    }

    /**
     * Creates the inner map on first use of a class name, then files the binding under its name
     * and returns the same object to the caller.
     */
    public PropertyKey register(PropertyKey<?, ?, ?> binding) {
        int level = DebugFlags.level;
        String className = binding.getAccessor().getViewClass().getName();
        logUnsupportedTarget(binding);
        if (!bindingsByClass.containsKey(className)) {
            bindingsByClass.put(className, new HashMap<>());
        }
        bindingsByClass.get(className).put(binding.getName(), binding);
        if (level != 0) {
            SwitchState.enabled = !SwitchState.enabled;
        }
        return binding;
    }

    /**
     * A null method is logged at debug level and ignored. With an event sink set, the hook is
     * added to HookRegistry before the method is recorded on the binding; with no sink, an error
     * is logged and nothing is hooked.
     */
    private void attachMethod(PropertyKey<?, ?, ?> binding, Method method) {
        if (method == null) {
            ApptimizeLog.debugLocal(TAG, MESSAGES[5] + binding);
            return;
        }
        if (eventSink != null) {
            HookRegistry.addCallback(method, new MethodBindingHook(eventSink, binding, method));
            binding.addMethod(method);
            if (DebugFlags.level == 0) {
                return;
            }
        }
        ApptimizeLog.error(TAG, MESSAGES[6]);

    }

    public <S, T, V> PropertyKey<S, T, V> registerAndBind(PropertyKey<S, T, V> binding) {
        // Registering first keeps the binding findable even when its accessor method cannot be
        // found.
        this.register(binding);

        try {
            this.attachMethod(binding, binding.getAccessor().findMethod());
        } catch (NoSuchMethodException nsme) {
            // A missing method only produces a warning; the caller still gets the registered
            // binding back.
            ApptimizeLog.warning(TAG, MESSAGES[7] + binding.getName(), nsme);
        }

        return binding;
    }

    /**
     * Entry point for hooking a method obtained elsewhere, with the same null and sink handling as
     * registerAndBind.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void bindMethod(PropertyKey<?, ?, ?> binding, Method method) {
        this.attachMethod(binding, method);
    }

    public PropertyKey<?, ?, ?> findBinding(Object target, String propName) {
        // Target must be non-null, since its runtime class starts the search.
        return this.findBindingInHierarchy(target.getClass(), propName);
    }

    /**
     * Recurses through getSuperclass until a class has a binding with that name or the chain ends
     * in null, so the most specific class wins; for a Button with a text binding registered only
     * on TextView, Button misses and TextView's binding is returned.
     */
    private PropertyKey<?, ?, ?> findBindingInHierarchy(Class<?> type, String propName) {
        if (type == null) {
            return null;
        } else {
            Map bindings = bindingsByClass.get(type.getName());
            if (bindings != null && bindings.containsKey(propName)) {
                return (PropertyKey) bindings.get(propName);
            } else {
                return this.findBindingInHierarchy(type.getSuperclass(), propName);
            }
        }
    }

    /**
     * Walks from the view's own class up through its superclasses and adds the toJson output of
     * bindings registered for each, so bindings declared on superclasses are included alongside
     * the subclass's own.
     */
    public JSONArray collectViewJson(View view) {
        int level = DebugFlags.level;
        JSONArray result = new JSONArray();

        for (Class type = view.getClass(); type != null; type = type.getSuperclass()) {
            Map bindings = bindingsByClass.get(type.getName());
            if (bindings != null || level != 0) {
                Iterator iterator = bindings.values().iterator();

                while (iterator.hasNext()) {
                    PropertyKey binding = (PropertyKey) iterator.next();

                    try {
                        JSONObject json = binding.toJson(view);
                        // A binding that yields null for this view is logged at info level and
                        // left out of the array.
                        if (json == null) {
                            ApptimizeLog.info(TAG, String.format(MESSAGES[2], binding.getName(), view));
                            if (level == 0) {
                                continue;
                            }
                        }
                        result.put(json);
                    } catch (JSONException jsonException) {
                        // A serialization error loses only this binding's entry; the loop moves on
                        // to the next binding.
                        ApptimizeLog.info(TAG, String.format(MESSAGES[1], binding.getName(), view), jsonException);
                    } catch (LoadException loadException) {
                        // Load failures other than IgnorableLoadException are logged at debug
                        // level; ignorable ones are logged only when Flags.verbose or the debug
                        // level allows it.
                        if (!(loadException instanceof IgnorableLoadException) || Flags.verbose || level != 0) {
                            ApptimizeLog.debug(TAG, String.format(MESSAGES[0], binding.getName(), view), loadException);
                        }
                    }

                    if (level != 0) {
                        break;
                    }
                }
            }

            if (level != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Must be set before registerAndBind or bindMethod for their hooks to be installed; replacing
     * it later leaves existing hooks holding the binder they were created with.
     */
    public void setEventSink(ViewBinder binder) {
        this.eventSink = binder;
    }
}
