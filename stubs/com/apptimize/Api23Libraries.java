// Stand-in for the embedded native hook libraries (Api23 build): none are embedded here.
package com.apptimize;

class Api23Libraries {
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
