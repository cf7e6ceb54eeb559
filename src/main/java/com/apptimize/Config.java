/*
 * Process-wide static settings: boolean switches plus a package-info failure countdown, all
 * starting false or zero.
 */
package com.apptimize;

class Config {
    static boolean debugLogEnabled;
    static boolean useAlternateStorage;
    static boolean assertionsEnabled;
    static boolean lollipopDisabled;
    static boolean fileLoggingEnabled;
    static boolean statusReportingEnabled;
    static int packageInfoFailureCountdown;
}
