/*
 * An enumeration with a single constant, CERTIFICATE.
 */
package com.apptimize;

enum MessageKind {
    CERTIFICATE
}
