/*
 * ValueProvider that returns null for every key.
 */
package com.apptimize;

class ComparisonOptions implements ValueProvider {
    @Override
    public Object getValue(String key) {
        return null;
    }
}
