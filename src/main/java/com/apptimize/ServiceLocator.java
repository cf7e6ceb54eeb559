/*
 * Holds one process-wide static boolean, singlePass, with no accessors.
 */
package com.apptimize;

class ServiceLocator {
    static boolean singlePass;
}
