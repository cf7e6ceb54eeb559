/*
 * A variable that holds a Double value under its name.
 */
package com.apptimize;

class DoubleVariable extends Variable {
    DoubleVariable(String name, Double value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
