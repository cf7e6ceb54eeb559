package com.apptimize;

class ConditionVisitor extends NoOpTypeFilter {
    private final Resolver resolver;
    private VisitorState state;

    ConditionVisitor(Resolver resolver) {
        this.resolver = resolver;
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
        resolver.add(state.getCurrent());
        return true;
    }

    @Override
    public boolean accept(VariantValue value) {
        return true;
    }
}
