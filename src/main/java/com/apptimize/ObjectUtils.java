package com.apptimize;

class ObjectUtils {
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
