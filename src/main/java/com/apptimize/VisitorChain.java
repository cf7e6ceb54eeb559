package com.apptimize;

class VisitorChain extends NoOpTypeFilter {
    private final TypeFilter first;
    private final TypeFilter second;

    VisitorChain(TypeFilter first, TypeFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        return first.accept(configBuilder) && second.accept(configBuilder);
    }

    @Override
    public boolean accept(User user) {
        return first.accept(user) && second.accept(user);
    }

    @Override
    public boolean accept(VariantValue value) {
        return first.accept(value) && second.accept(value);
    }
}
