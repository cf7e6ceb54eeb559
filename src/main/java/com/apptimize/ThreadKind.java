/*
 * Lists thread kinds, and only the main thread is named.
 */
package com.apptimize;

enum ThreadKind {
    MAIN
}
