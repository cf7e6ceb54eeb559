/*
 * Three named kinds of request, sync, load and notify, with no values attached.
 */
package com.apptimize;

enum RequestFlags {
    SYNC,
    LOAD,
    NOTIFY
}
