package com.apptimize;

class ContextHolder extends NoOpTypeFilter {
    private final EvalContext context;

    ContextHolder(EvalContext context) {
        this.context = context;
    }

    EvalContext getContext() {
        return context;
    }

    @Override
    public boolean accept(User user) {
        for (Criterion criterion : user.getCriteria().getItems()) {
            Boolean result = criterion.evaluate(context);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }
}
