package com.apptimize;

class VariantChangeHandler extends EnvironmentChangeHandler {
    VariantChangeHandler(ViewEngine owner, Object unused) {
        super(owner, unused);
    }
}
