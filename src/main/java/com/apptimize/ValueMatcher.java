/*
 * Decides whether two values count as equal, allowing loose matching across number types and
 * across text types.
 */
package com.apptimize;

import java.util.Objects;

class ValueMatcher {
    static boolean matches(Object expected, Object actual) {
        if (expected instanceof Number && actual instanceof Number) {
            // Numbers compare by their double values, so Integer 1 matches Double 1.0.
            return ((Number) expected).doubleValue() == ((Number) actual).doubleValue();
        }
        if (expected instanceof CharSequence && actual instanceof CharSequence) {
            // Text compares by content, so a StringBuilder holding "ab" matches the String "ab".
            return expected.toString().equals(actual.toString());
        }
        // Anything else, such as a number compared with a string, must satisfy equals; two nulls
        // match.
        return Objects.equals(expected, actual);
    }
}
