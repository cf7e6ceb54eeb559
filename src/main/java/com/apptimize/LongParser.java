/*
 * Parses strings with Long.valueOf, which throws NumberFormatException on null or non-numeric
 * input.
 */
package com.apptimize;

final class LongParser implements StringParser<Long> {
    @Override
    public Long parse(String value) {
        return Long.valueOf(value);
    }
}
