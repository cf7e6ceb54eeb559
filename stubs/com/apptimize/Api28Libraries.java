// Stand-in for the embedded native hook libraries (Api28 build): none are embedded here.
package com.apptimize;

class Api28Libraries {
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
