package com.apptimize;

class VariantChangeHandler extends EnvironmentChangeHandler {
    VariantChangeHandler(ActivityTracker2 owner, Object unused) {
        super(owner, unused);
    }
}
