package com.apptimize;

/**
 * Global switches shared across the SDK; each defaults to false until something sets it.
 */
class Flags {
    static boolean logViewDetails;
    static boolean hookMethods;
    static boolean verbose;
    static boolean state;
}
