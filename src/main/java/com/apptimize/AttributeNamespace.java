/*
 * Attribute namespace enumeration with a single constant, CUSTOM.
 */
package com.apptimize;

enum AttributeNamespace {
    CUSTOM
}
