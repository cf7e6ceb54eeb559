package com.apptimize;

class VisitorState extends NoOpTypeFilter {
    private Visitor visitor;
    private ContextHolder contextHolder;
    private KeySetFilter keyFilter;
    private User current;

    void setVisitor(Visitor visitor) {
        this.visitor = visitor;
        visitor.state = this;
    }

    void setContextHolder(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    void setKeyFilter(KeySetFilter keyFilter) {
        this.keyFilter = keyFilter;
    }

    boolean isForced(User user) {
        return keyFilter != null && keyFilter.contains(user);
    }

    boolean targets(User user) {
        return contextHolder.accept(user);
    }

    User getCurrent() {
        return current;
    }

    @Override
    public boolean accept(User user) {
        current = user;
        return true;
    }
}
