/*
 * Concrete builder that closes the recursive generic, so the setters inherited from
 * AttributesBuilder return this exact type.
 */
package com.apptimize;

class AttributesBuilderImpl extends AttributesBuilder<AttributesBuilderImpl> {
    protected AttributesBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected AttributesBuilderImpl self() {
        return this;
    }
}
