/*
 * Closes the self-typed builder chain: self returns this, so chained ModelBuilder calls keep this
 * concrete type.
 */
package com.apptimize;

class SecondExtraBuilderImpl extends SecondExtraBuilder<SecondExtraBuilderImpl> {
    protected SecondExtraBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected SecondExtraBuilderImpl self() {
        return this;
    }
}
