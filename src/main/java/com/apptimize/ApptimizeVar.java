/*
 * Typed variable handle that registers itself when built and resolves its current value through
 * the dispatcher, with its default value passed along.
 */
package com.apptimize;

public class ApptimizeVar<T> {
    final String name;
    final T defaultValue;

    ApptimizeVar(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        // Registration happens in the constructor, so every instance, including those made by
        // create(), reaches VariableRegistry.
        VariableRegistry.register(this);
    }

    public static <T> ApptimizeVar<T> create(String name, T defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public T value() {
        return (T) Dispatcher.dispatch(Apptimize.TAG, defaultValue, new ObjectVariableFetch(defaultValue, this, Apptimize.options()), false);
    }
}
