/*
 * Builds a string-keyed map describing one action call. The constructor keeps provider name,
 * action name, arguments and two checksums as fields and copies each into the map under keys from
 * the static strings table, beside one fixed entry. The handler stays a field only and is never
 * put in the map.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class ActionMessage extends HashMap<String, Object>
{
    ActionMessage(final ActionHandler handler, final String providerName, final String actionName, final Object[] args, final long msgChecksum, final long myChecksum)
    {
        boolean flag = RuntimeFlags.toggle;
        this.handler = handler;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
        put(strings[2], strings[0]);
        put(strings[1], this.providerName);
        put(strings[4], this.actionName);
        // Arguments are stored as their Arrays.toString text, for example "[1, a]", not as the
        // objects themselves; a null array gives "null".
        put(strings[5], Arrays.toString(this.args));
        put(strings[3], this.msgChecksum);
        put(strings[6], this.myChecksum);
        if (ApptimizeTask.pendingFlag) {
            RuntimeFlags.toggle = !flag;
        }
    }

    final String providerName;
    final String actionName;
    final Object[] args;
    final long msgChecksum;
    final long myChecksum;
    final ActionHandler handler;

    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with one of five keys picked by its index modulo 5, so index 5 reuses
     * the key of index 0, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
