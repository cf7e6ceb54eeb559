/*
 * An event visitor built around a hotfix variable collector, with null for the first two base
 * arguments.
 */
package com.apptimize;

class ProviderVisitor extends EventVisitor {
    ProviderVisitor(HotfixVariableCollector provider) {
        super(null, null, provider);
    }
}
