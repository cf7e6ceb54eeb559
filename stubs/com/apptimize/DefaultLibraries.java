// Stand-in for the embedded native hook libraries (Default build): none are embedded here.
package com.apptimize;

class DefaultLibraries {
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
