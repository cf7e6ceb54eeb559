/*
 * Pairs a string parser with a value holder. Both start null and are read and set only through the
 * static helpers, so getHolder returns null until setHolder runs.
 */
package com.apptimize;

class SettingEntry<T> {
    private StringParser<T> parser;
    private ValueHolder<T> holder;

    SettingEntry() {
    }

    static <T> void setParser(SettingEntry<T> entry, StringParser<T> parser) {
        entry.parser = parser;
    }

    static <T> void setHolder(SettingEntry<T> entry, ValueHolder<T> holder) {
        entry.holder = holder;
    }

    static <T> StringParser<T> getParser(SettingEntry<T> entry) {
        return entry.parser;
    }

    static <T> ValueHolder<T> getHolder(SettingEntry<T> entry) {
        return entry.holder;
    }
}
