/*
 * A literal value source whose value is an Integer, tagged with a long id.
 */
package com.apptimize;

class IntSource extends LiteralSource<Integer> {
    IntSource(long id, Integer value) {
        super(id, value);
    }
}
