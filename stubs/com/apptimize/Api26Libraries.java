// Stand-in for the embedded native hook libraries (Api26 build): none are embedded here.
package com.apptimize;

class Api26Libraries {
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
