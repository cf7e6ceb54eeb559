/*
 * Accepts a variant only when every one of its criteria evaluates to true in the held EvalContext;
 * all other TypeFilter cases keep NoOpTypeFilter's behavior.
 */
package com.apptimize;

class TargetingFilter extends NoOpTypeFilter {
    private final EvalContext context;

    TargetingFilter(EvalContext context) {
        this.context = context;
    }

    EvalContext getContext() {
        return context;
    }

    @Override
    public boolean accept(Variant variant) {
        for (Criterion criterion : variant.getCriteria().getItems()) {
            Boolean result = criterion.evaluate(context);
            // A null result counts as a failed criterion, and a variant with no criteria passes.
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }
}
