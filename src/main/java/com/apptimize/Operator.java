/*
 * The condition operators, each parsed back from its exact constant name.
 */
package com.apptimize;

enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES_REGEX,
    NOT_MATCHES_REGEX,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    MATCHES_ANY,
    IN,
    NOT_IN,
    INTERSECTS,
    AND,
    OR,
    NOT,
    IS_NULL,
    IS_NOT_NULL,
    VALUE_IS_NULL,
    VALUE_IS_NOT_NULL,
    HAS_KEY,
    NOT_HAS_KEY,
    IS_OPERATOR_NAME,
    IS_NOT_OPERATOR_NAME,
    UNRECOGNIZED;

    /**
     * Compares s with each constant's name exactly and case-sensitively. An unknown name or null
     * yields UNRECOGNIZED instead of throwing, so "equals" gives UNRECOGNIZED.
     */
    static Operator fromString(String s) {
        for (Operator o : values()) {
            if (o.name().equals(s)) {
                return o;
            }
        }
        return UNRECOGNIZED;
    }
}
