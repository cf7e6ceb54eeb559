package com.apptimize;

class ValueMatcher {
    static boolean matches(Object expected, Object actual) {
        if (expected instanceof Number && actual instanceof Number) {
            return ((Number) expected).doubleValue() == ((Number) actual).doubleValue();
        }
        if (expected instanceof CharSequence && actual instanceof CharSequence) {
            return expected.toString().equals(actual.toString());
        }
        return ObjectUtils.equal(expected, actual);
    }
}
