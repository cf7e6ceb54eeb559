/*
 * Wraps one ChangeSet reference that is fixed at construction.
 */
package com.apptimize;

class ChangeGroup {
    final ChangeSet changes;

    ChangeGroup(ChangeSet changes) {
        this.changes = changes;
    }
}
