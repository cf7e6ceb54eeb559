/*
 * An event visitor built around a criteria key collector, with null for the first two base
 * arguments.
 */
package com.apptimize;

class QueryRunner extends EventVisitor {
    QueryRunner(CriteriaKeyCollector builder) {
        super(null, null, builder);
    }
}
