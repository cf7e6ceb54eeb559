/*
 * Provides a self-typed ModelBuilder base that only passes its BuilderContext on to the
 * superclass.
 */
package com.apptimize;

abstract class UnnamedBuilder<T extends UnnamedBuilder<T>> extends ModelBuilder<T> {
    UnnamedBuilder(BuilderContext context) {
        super(context);
    }
}
