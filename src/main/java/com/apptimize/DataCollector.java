package com.apptimize;

class DataCollector extends ResultCollector {
    @Override
    public boolean accept(User user) {
        return ConfigBuilder.HOTFIX.equals(user.getExperimentType()) && super.accept(user);
    }
}
