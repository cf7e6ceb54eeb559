/*
 * Parameter map describing a view event: it always stores the view class's normalized name under a
 * fixed key, and adds an optional position under a caller-given key. The constructor arguments are
 * also kept in fields alongside the map contents.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewEventParams extends HashMap<String, Object>
{

    ViewEventParams(Class viewClass, Integer position, String key)
    {
        this.viewClass = viewClass;
        this.extraValue = position;
        this.extraKey = key;
        // viewClass must be non-null, since its name is read here.
        put(getClassKey(), ClassNames.normalize(viewClass.getName()));
        // A null position adds no entry; if key equals the class key, the position replaces the
        // class name entry.
        if (position != null)
        {
            put(key, position);
        }
    }

    final Class viewClass;
    final Integer extraValue;
    final String extraKey;
    private static final String classKey;
    static
    {
        // The class key is decoded once, when the class loads.
        classKey = decode("");
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded)
    {
        // Each char is XORed with a mask chosen by its position modulo 5, keeping the length; the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; ++n)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    private static String getClassKey()
    {
        return classKey;
    }
}
