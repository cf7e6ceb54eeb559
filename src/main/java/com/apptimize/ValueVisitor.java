package com.apptimize;

import java.util.Set;

class ValueVisitor extends NoOpTypeFilter {
    private final Set<String> names;
    private VisitorState state;

    ValueVisitor(Set<String> names) {
        this.names = names;
    }

    void setContextHolder(ContextHolder contextHolder) {
    }

    void setKeyFilter(KeySetFilter keyFilter) {
    }

    void setVisitorState(VisitorState state) {
        this.state = state;
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        return true;
    }

    @Override
    public boolean accept(User user) {
        return true;
    }

    @Override
    public boolean accept(VariantValue value) {
        return state.getCurrent() != null && (names == null || !(value instanceof Wrapper) || names.contains(((Wrapper) value).getName()));
    }
}
