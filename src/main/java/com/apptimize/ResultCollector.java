package com.apptimize;

class ResultCollector extends NoOpTypeFilter {
    private User current;

    User getCurrent() {
        return current;
    }

    @Override
    public boolean accept(User user) {
        current = user;
        return true;
    }
}
