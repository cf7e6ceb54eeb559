/*
 * Defines reflective get and set access to one property of a view class, together with a helper
 * that rewrites only selected gravity bits.
 */
package com.apptimize;

import android.widget.TextView;

import java.lang.reflect.Method;

abstract class ViewAccessor<T, V> {
    public abstract Class<V> getViewClass();

    public abstract T getValue(V view);

    public abstract void setValue(V view, T value) throws CheckedException;

    public abstract Method findMethod() throws NoSuchMethodException;

    static void applyGravity(TextView view, int gravity, int mask) {
        // Replaces only the masked bits: a current gravity of 0x33 with gravity 0x10 and mask 0x70
        // gives 0x13, leaving the low bits unchanged.
        view.setGravity((view.getGravity() & ~mask) | (gravity & mask));
    }
}
