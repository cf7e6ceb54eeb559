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

    public static final String TAG;
    private static final String[] MESSAGES;
    private final Map<String, Map<String, PropertyKey<?, ?, ?>>> bindingsByClass = new HashMap<>();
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

    private static void logUnsupportedTarget(PropertyKey<?, ?, ?> bk) {
        Class type = bk.getConverter().valueType();
        if ((Drawable.class.isAssignableFrom(type) || ImageResource.class.isAssignableFrom(type)) && !ImageLoader.isKnownType(bk.getName())) {
            Log2.error(TAG, MESSAGES[3] + bk.getName() + MESSAGES[4]);
        }

    }

    public PropertyKey register(PropertyKey<?, ?, ?> bk) {
        int level = DebugFlags.level;
        String className = bk.getAccessor().getViewClass().getName();
        logUnsupportedTarget(bk);
        if (!bindingsByClass.containsKey(className)) {
            bindingsByClass.put(className, new HashMap<>());
        }
        (bindingsByClass.get(className)).put(bk.getName(), bk);
        if (level != 0) {
            SwitchState.enabled = !SwitchState.enabled;
        }
        return bk;
    }

    private void attachMethod(PropertyKey<?, ?, ?> bk, Method m) {
        if (m == null) {
            Log2.debugLocal(TAG, MESSAGES[5] + bk);
            return;
        }
        if (eventSink != null) {
            HookRegistry.addCallback(m, new MethodBindingHook(eventSink, bk, m));
            bk.addMethod(m);
            if (DebugFlags.level == 0) {
                return;
            }
        }
        Log2.error(TAG, MESSAGES[6]);

    }

    public <S, T, V> PropertyKey<S, T, V> registerAndBind(PropertyKey<S, T, V> bk) {
        this.register(bk);

        try {
            Method e = bk.getAccessor().findMethod();
            this.attachMethod(bk, e);
        } catch (NoSuchMethodException nsme) {
            Log2.warning(TAG, MESSAGES[7] + bk.getName(), nsme);
        }

        return bk;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void bindMethod(PropertyKey<?, ?, ?> bk, Method m) {
        this.attachMethod(bk, m);
    }

    public PropertyKey<?, ?, ?> findBinding(Object obj, String propName) {
        Class c = obj.getClass();
        return this.findBindingInHierarchy(c, propName);
    }

    private PropertyKey<?, ?, ?> findBindingInHierarchy(Class<?> c, String propName) {
        if (c == null) {
            return null;
        } else {
            Map bindings = bindingsByClass.get(c.getName());
            if (bindings != null && bindings.containsKey(propName)) {
                return (PropertyKey) bindings.get(propName);
            } else {
                Class superClass = c.getSuperclass();
                return this.findBindingInHierarchy(superClass, propName);
            }
        }
    }

    public JSONArray collectViewJson(View v) {
        int level = DebugFlags.level;
        Class c = v.getClass();
        JSONArray a = new JSONArray();

        for (Class superClass = c; superClass != null; superClass = superClass.getSuperclass()) {
            Map bindings = bindingsByClass.get(superClass.getName());
            if (bindings != null || level != 0) {
                Iterator iterator = bindings.values().iterator();

                while (iterator.hasNext()) {
                    PropertyKey bk = (PropertyKey) iterator.next();

                    try {
                        JSONObject e = bk.toJson(v);
                        if (e == null) {
                            Log2.info(TAG, String.format(MESSAGES[2], bk.getName(), v));
                            if (level == 0) {
                                continue;
                            }
                        }
                        a.put(e);
                    } catch (JSONException jsonException) {
                        Log2.info(TAG, String.format(MESSAGES[1], bk.getName(), v), jsonException);
                    } catch (LoadException loadException) {
                        if (!(loadException instanceof IgnorableLoadException) || Flags.verbose || level != 0) {
                            Log2.debug(TAG, String.format(MESSAGES[0], new Object[]{bk.getName(), v}), loadException);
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

        return a;
    }

    public void setEventSink(ViewBinder vb) {
        this.eventSink = vb;
    }
}
