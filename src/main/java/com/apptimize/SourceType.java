/*
 * Origin of a variable's value; LOCAL is the only kind.
 */
package com.apptimize;

enum SourceType {
    LOCAL
}
