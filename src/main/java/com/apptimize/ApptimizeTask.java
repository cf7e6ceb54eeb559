/*
 * Base type for runnable work units, carrying static boolean flags shared by every subclass.
 */
package com.apptimize;

abstract class ApptimizeTask implements Runnable {
    static boolean pendingFlag;
    static boolean controlFlag;
    static boolean flowFlag;
    static boolean counting;
    static boolean flagged;
    static boolean toggle;
    static boolean toggleFlag;
}
