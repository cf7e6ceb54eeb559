package com.apptimize;

class QueryRunner extends EventVisitor {
    QueryRunner(QueryBuilder builder) {
        super(null, null, builder);
    }
}
