package com.apptimize;

class StringVariant extends Wrapper {
    StringVariant(String name, String value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
