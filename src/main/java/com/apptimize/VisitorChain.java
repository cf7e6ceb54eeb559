/*
 * Combines two filters with a logical AND for metadata, variants and variant values. Because &&
 * short-circuits, the second filter is asked only when the first accepts.
 */
package com.apptimize;

class VisitorChain extends NoOpTypeFilter {
    private final TypeFilter first;
    private final TypeFilter second;

    VisitorChain(TypeFilter first, TypeFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(Metadata metadata) {
        return first.accept(metadata) && second.accept(metadata);
    }

    @Override
    public boolean accept(Variant variant) {
        return first.accept(variant) && second.accept(variant);
    }

    @Override
    public boolean accept(VariantValue value) {
        return first.accept(value) && second.accept(value);
    }
}
