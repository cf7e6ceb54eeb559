/*
 * Wraps a single change set, fixed when the entry is built.
 */
package com.apptimize;

class ElementEntry {
    final ChangeSet changes;

    ElementEntry(ChangeSet changes) {
        this.changes = changes;
    }
}
