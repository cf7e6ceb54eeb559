package com.apptimize;

class IntegerVariant extends Wrapper {
    IntegerVariant(String name, Integer value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
