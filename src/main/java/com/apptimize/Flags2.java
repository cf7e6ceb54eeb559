package com.apptimize;

abstract class Flags2<T> {
    static boolean flag;

    abstract T fetch();
}
