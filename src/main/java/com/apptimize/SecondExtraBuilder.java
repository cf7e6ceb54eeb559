/*
 * Self-typed builder base that adds nothing to ModelBuilder beyond passing the context up.
 */
package com.apptimize;

abstract class SecondExtraBuilder<T extends SecondExtraBuilder<T>> extends ModelBuilder<T> {
    SecondExtraBuilder(BuilderContext context) {
        super(context);
    }
}
