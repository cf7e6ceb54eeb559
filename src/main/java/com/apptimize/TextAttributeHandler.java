/*
 * Method hook that records a custom attribute from an intercepted call whose first two arguments
 * are strings. The first argument is the attribute name and the second its value; calls with a
 * null or empty name, or with the one reserved name, record nothing. Accepted pairs go to the
 * shared recorder under the CUSTOM namespace.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Hook that records a named string attribute, skipping empty names and the reserved one.
 */
class TextAttributeHandler extends MethodHook
{
    final AttributeHooks hooks;

    /**
     * @param hooks receiver to relay attributes to
     */
    TextAttributeHandler(AttributeHooks hooks)
    {
        this.hooks = hooks;
    }

    @Override
    public void onInvoke(Method method, Object proxy, Object[] args)
    {
        // Both arguments are cast to String, so a call with arguments of another type throws
        // ClassCastException here.
        String name = (String) args[0];
        String value = (String) args[1];
        // isEmpty is checked first, so a null name returns before equals is called; the value may
        // still be null and is passed on as is.
        if (TextUtils.isEmpty(name) || name.equals(ignoredName)) return;
        hooks.recorder.recordAttribute(AttributeNamespace.CUSTOM, name, value);
    }

    private static final String ignoredName;
    static
    {
        // The reserved name is decoded once, when the class loads.
        ignoredName = decode("");
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded)
    {
        // Each char is XORed with a mask picked by its position modulo 5, keeping the length; the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; ++n)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 26;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
