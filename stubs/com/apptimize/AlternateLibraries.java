// Stand-in for the embedded native hook libraries (Alternate build): none are embedded here.
package com.apptimize;

class AlternateLibraries {
    static String firstAbiPrimary() {
        return "";
    }

    static String firstAbiFallback() {
        return "";
    }

    static String secondAbiPrimary() {
        return "";
    }

    static String secondAbiFallback() {
        return "";
    }
}
