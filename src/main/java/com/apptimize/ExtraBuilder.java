package com.apptimize;

/**
 * Adds nothing to ModelBuilder; it only carries the self-type parameter down to subclasses.
 */
abstract class ExtraBuilder<T extends ExtraBuilder<T>> extends ModelBuilder<T> {
    ExtraBuilder(BuilderContext context) {
        super(context);
    }
}
