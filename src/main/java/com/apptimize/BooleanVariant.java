package com.apptimize;

class BooleanVariant extends Wrapper {
    BooleanVariant(String name, Boolean value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
