package com.apptimize;

class ComparisonOptions implements ValueProvider2 {
    @Override
    public Object getValue(String key) {
        return null;
    }
}
