/*
 * Visitor that accepts every metadata, variant and variant value, and records the visitor state's
 * current item in the collector each time a variant is visited.
 */
package com.apptimize;

class ConditionVisitor extends NoOpTypeFilter {
    private final VariantNameCollector resolver;
    private VisitorState state;

    ConditionVisitor(VariantNameCollector resolver) {
        this.resolver = resolver;
    }

    void setVisitorState(VisitorState state) {
        this.state = state;
    }

    @Override
    public boolean accept(Metadata metadata) {
        return true;
    }

    @Override
    public boolean accept(Variant variant) {
        // setVisitorState must be called before any variant is visited, since state starts as
        // null.
        resolver.add(state.getCurrent());
        return true;
    }

    @Override
    public boolean accept(VariantValue value) {
        return true;
    }
}
