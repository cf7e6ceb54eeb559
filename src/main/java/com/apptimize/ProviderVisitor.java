package com.apptimize;

class ProviderVisitor extends EventVisitor {
    ProviderVisitor(ValueProvider provider) {
        super(null, null, provider);
    }
}
