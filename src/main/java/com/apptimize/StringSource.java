/*
 * Literal source that holds a String value with its numeric id.
 */
package com.apptimize;

class StringSource extends LiteralSource<String> {
    StringSource(long id, String value) {
        super(id, value);
    }
}
