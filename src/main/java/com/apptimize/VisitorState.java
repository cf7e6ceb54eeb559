package com.apptimize;

/**
 * Holds the targeting and key filters a VariantPicker reads; setVisitor gives the picker a back
 * reference to this state.
 */
class VisitorState extends ResultCollector {
    private TargetingFilter targetingFilter;
    private KeySetFilter keyFilter;

    void setVisitor(VariantPicker visitor) {
        visitor.state = this;
    }

    void setTargetingFilter(TargetingFilter targetingFilter) {
        this.targetingFilter = targetingFilter;
    }

    void setKeyFilter(KeySetFilter keyFilter) {
        this.keyFilter = keyFilter;
    }

    boolean isForced(Variant variant) {
        // With no key filter set, no variant counts as forced.
        return keyFilter != null && keyFilter.contains(variant);
    }

    TargetingFilter getTargetingFilter() {
        return targetingFilter;
    }
}
