/*
 * Filters values during a visit: metadata and variants always pass, and a value passes only while
 * the visitor state has a current variant and, for named variables, when the name set is null or
 * contains that name.
 */
package com.apptimize;

import java.util.Set;

class ValueVisitor extends NoOpTypeFilter {
    private final Set<String> names;
    private VisitorState state;

    ValueVisitor(Set<String> names) {
        this.names = names;
    }

    void setTargetingFilter(TargetingFilter targetingFilter) {
    }

    void setKeyFilter(KeySetFilter keyFilter) {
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
        return true;
    }

    @Override
    public boolean accept(VariantValue value) {
        // With names {"color"}, a Variable named "size" is rejected while a value that is not a
        // Variable passes; setVisitorState must be called first, because state starts out null.
        return state.getCurrent() != null && (names == null || !(value instanceof Variable) || names.contains(((Variable) value).getName()));
    }
}
