/*
 * Ties a property name to three collaborators: a ValueType for the serialized class S, a Converter
 * between S and the internal form T, and a ViewAccessor that reads and writes T on a view of type
 * V. Reading goes from the view through accessor.getValue and converter.serialize to
 * valueType.toJson. Writing checks the value's class and the view's class, then runs
 * converter.deserialize and accessor.setValue. The key also keeps a list of reflected Methods and
 * can register itself with a BindingRegistry together with a method looked up on the accessor's
 * view class.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named property of a view, together with the value type, converter and accessor
 * used to read and write it.
 */
public class PropertyKey<S, T, V> {
    private static final String tag = PropertyKey.class.getSimpleName();

    private String name;
    private ValueType<S> valueType;
    private Converter<S, T> converter;
    private ViewAccessor<T, V> accessor;
    /**
     * Filled only through addMethod; getMethods hands out a read-only view of this same list, so
     * the view shows later additions.
     */
    private List<Method> methods = new ArrayList<Method>();

    private PropertyKey(String name, ValueType<S> valueType, Converter<S, T> converter, ViewAccessor<T, V> accessor) {
        this.name = name;
        this.valueType = valueType;
        this.converter = converter;
        this.accessor = accessor;
    }

    public static <S, T, V> PropertyKey<S, T, V> create(String name, ValueType<S> valueType, Converter<S, T> converter, ViewAccessor<T, V> accessor) {
        return new PropertyKey<S, T, V>(name, valueType, converter, accessor);
    }

    /**
     * Shortcut for integer properties: the TypeSpec serves as the value type, and its mapping
     * feeds a JsonIntConverter that turns Numbers into Integers.
     */
    public static <V> PropertyKey<Number, Integer, V> createWithMapper(String name, TypeSpec typeSpec, ViewAccessor<Integer, V> accessor)
    {
        return create(
                name, typeSpec,
                new JsonIntConverter(typeSpec.getMapping()), accessor);
    }

    /**
     * Builds the accessor from the view class and the property name, with int as the value type,
     * then goes through createWithMapper.
     */
    public static <V> PropertyKey<Number, Integer, V> createForClass(String name, TypeSpec typeSpec, Class<V> clazz)
    {
        return createWithMapper(
                name,
                typeSpec,
                AccessorFactory.create(clazz, int.class, name));
    }

    public String getName() {
        return name;
    }

    public Converter<S, T> getConverter() {
        return converter;
    }

    public ViewAccessor<T, V> getAccessor() {
        return accessor;
    }

    public S getValue(View view) throws JSONException {
        // A view of the wrong class is reported as JSONException, so callers of getValue and
        // toJson handle it alongside JSON errors.
        if (!accessor.getViewClass().isInstance(view)) {
            throw new JSONException(String.format(strings[7], name, accessor.getViewClass(), view));
        }

        V accessView = accessor.getViewClass().cast(view);
        T internalValue = accessor.getValue(accessView);
        return converter.serialize(internalValue);
    }

    /**
     * The cast to S is unchecked at compile time; the valueClass.isInstance check before it is
     * what makes it hold at run time.
     */
    @SuppressWarnings("unchecked")
    public void setValue(View view, Object value) {
        // Failures never reach the caller. A JSONException, whether from the checks here or from
        // the calls in the try, is logged under one message, and a CheckedException under another.
        // When a check fails, the view is not written.
        try {
            Class<?> valueClass = valueType.getValueClass();
            // A null value fails isInstance, so null is rejected here and logged with a null
            // class.
            if (!valueClass.isInstance(value)) {
                throw new JSONException(String.format(strings[3], name, valueType.getValueClass(), value, value == null ? null : value.getClass()));
            }

            if (!accessor.getViewClass().isInstance(view)) {
                throw new JSONException(String.format(strings[2], name, accessor.getViewClass(), view));
            }

            S serializedValue = (S) valueClass.cast(value);
            T internalValue = converter.deserialize(serializedValue);

            V accessView = accessor.getViewClass().cast(view);
            accessor.setValue(accessView, internalValue);
        } catch (JSONException e) {
            ApptimizeLog.infoForced(tag, String.format(strings[0], name), e);
        } catch (CheckedException e) {
            ApptimizeLog.infoForced(tag, String.format(strings[1], name), e);
        }
    }

    public JSONObject toJson(View view) throws JSONException {
        S value = getValue(view);
        // A null read yields null instead of a JSON object, so callers must allow this property to
        // have no entry.
        if (value == null) {
            return null;
        }
        return valueType.toJson(name, value);
    }

    public List<Method> getMethods() {
        return Collections.unmodifiableList(methods);
    }

    public void addMethod(Method method) {
        methods.add(method);
    }

    public PropertyKey bindMethod(BindingRegistry registry, Method method) {
        registry.bindMethod(this, method);
        return this;
    }

    /**
     * Returns at once when HookRegistry reports no engine. Otherwise it looks up only methods
     * declared on the accessor's view class itself, not inherited ones. A missing method is logged
     * as a warning, not thrown, and releaseEngine runs in finally whether binding succeeds or the
     * lookup fails.
     */
    public PropertyKey bindMethodByName(BindingRegistry registry, String methodName, Class<?>... paramTypes) {
        if (!HookRegistry.isEngineAvailable()) {
            return this;
        }
        try {
            Method method = accessor.getViewClass().getDeclaredMethod(methodName, paramTypes);
            bindMethod(registry, method);
        } catch (NoSuchMethodException ignored) {
            ApptimizeLog.warning(tag, strings[4] + methodName + strings[5] + accessor.getViewClass());
        } finally {
            HookRegistry.releaseEngine();
        }
        return this;
    }

    @Override
    public String toString() {
        // The name, then a fixed separator, then the value type's own text.
        return name + strings[6] + valueType;
    }

    /**
     * Message formats and fragments for the log entries, exceptions and toString above, picked by
     * index.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index mod 5, starting with 91 at index
        // 0, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
