/*
 * Calls reflected methods on one fixed target, picking each Method by a string key from a map
 * copied at construction. The TimedSession methods do nothing and the checksum is always zero, so
 * the instance keeps no timing state. Access failures and exceptions thrown by the called method
 * are logged rather than thrown, so invokeMethod returns normally in those two cases.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Invokes methods, looked up by name, on a target object.
 */
class MethodInvoker implements TimedSession {
    private Map<String, Method> methodsByName;
    private Object target;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask repeats every five characters, chosen by the character's position
                // modulo 5.
                switch (pos % 5) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public MethodInvoker(Object target, Map<String, Method> methodsByName) {
        this.target = target;
        // Copying into a new HashMap before wrapping it unmodifiable means later changes to the
        // caller's map don't change which methods can be called.
        this.methodsByName = Collections.unmodifiableMap(new HashMap<String, Method>(methodsByName));
    }

    @Override
    public long getChecksum() {
        return 0L;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    void invokeMethod(String methodName, Object[] args) {
        try {
            // Any return value is dropped; for a static Method the target is ignored, and for an
            // instance Method the target must be of its declaring class.
            methodsByName.get(methodName).invoke(target, args);
        } catch (IllegalAccessException e) {
            // IllegalAccessException means the Method is not accessible from here; it is logged
            // with table entry 0 as the message.
            ApptimizeLog.error(LogWriter.TAG, strings[0], e);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the invoked method threw, so logging it
            // here keeps that exception from reaching the caller.
            ApptimizeLog.error(LogWriter.TAG, strings[1], e);
        }
    }
}
