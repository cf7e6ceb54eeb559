package com.apptimize;

class DataCollector extends NoOpTypeFilter {
    private User current;

    User getCurrent() {
        return current;
    }

    @Override
    public boolean accept(User user) {
        if (!ConfigBuilder.HOTFIX.equals(user.getExperimentType())) {
            return false;
        }
        current = user;
        return true;
    }
}
