package com.apptimize;

class VisitorState extends ResultCollector {
    private ContextHolder contextHolder;
    private KeySetFilter keyFilter;

    void setVisitor(VariantPicker visitor) {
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

    ContextHolder getContextHolder() {
        return contextHolder;
    }
}
