/*
 * Builds the parameter map for an error report from a code and a stack trace, storing each under a
 * key from the static string table. The reporter and both values are also kept as fields, so the
 * same data can be read from the fields or from the map.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorReportParams extends HashMap<String, Object> {
    final String code;
    final DiagnosticsReporter owner;
    final String stackTrace;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // Each character is XORed with a mask chosen by its position modulo 5; case 3 and
                // the default share the same mask.
                switch (pos % 5) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ErrorReportParams(DiagnosticsReporter reporter, String code, String stackTrace) {
        this.owner = reporter;
        this.code = code;
        this.stackTrace = stackTrace;
        // Both puts run in the constructor, so the map is full as soon as it exists; a null code
        // or stack trace is stored as a null value, which HashMap accepts.
        put(strings[1], this.code);
        put(strings[0], this.stackTrace);
    }
}
