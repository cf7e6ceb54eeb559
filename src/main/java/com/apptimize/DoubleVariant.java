package com.apptimize;

class DoubleVariant extends Wrapper {
    DoubleVariant(String name, Double value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
