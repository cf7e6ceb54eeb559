/*
 * Literal value source that holds a Boolean, tagged with a numeric id.
 */
package com.apptimize;

class BoolSource extends LiteralSource<Boolean> {
    BoolSource(long id, Boolean value) {
        super(id, value);
    }
}
