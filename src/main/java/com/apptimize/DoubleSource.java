/*
 * A literal value source holding a Double under a numeric id.
 */
package com.apptimize;

class DoubleSource extends LiteralSource<Double> {
    DoubleSource(long id, Double value) {
        super(id, value);
    }
}
