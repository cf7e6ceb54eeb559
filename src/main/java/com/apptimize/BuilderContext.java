/*
 * Immutable holder passed to every BaseBuilder, set once through its package-private constructor.
 */
package com.apptimize;

// The kind of record a builder makes.
public class BuilderContext {
    final String kind;

    BuilderContext(String kind) {
        this.kind = kind;
    }
}
