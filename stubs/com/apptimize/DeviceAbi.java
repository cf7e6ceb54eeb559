// Stand-in for the device's ABI as the native libraries need it: read from Build.SUPPORTED_ABIS.
package com.apptimize;

import android.os.Build;

import java.util.Arrays;

class DeviceAbi {
    private static boolean primary(String abi) {
        return Build.SUPPORTED_ABIS.length > 0 && abi.equals(Build.SUPPORTED_ABIS[0]);
    }

    static boolean matchesFirstAbi() {
        return primary("armeabi-v7a");
    }

    static boolean matchesFirstAbiVariant() {
        return primary("arm64-v8a");
    }

    static boolean matchesSecondAbi() {
        return primary("x86");
    }

    static boolean matchesSecondAbiVariant() {
        return primary("x86_64");
    }

    static String describe() {
        return Arrays.toString(Build.SUPPORTED_ABIS);
    }
}
