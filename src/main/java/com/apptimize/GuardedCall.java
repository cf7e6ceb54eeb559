/*
 * An abstract call that produces a value through fetch, with one static flag shared by all its
 * subclasses.
 */
package com.apptimize;

abstract class GuardedCall<T> {
    static boolean flag;

    abstract T fetch();
}
