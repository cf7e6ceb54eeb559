/*
 * An abstract MethodCallback that adds no members of its own.
 */
package com.apptimize;

abstract class MethodHook extends MethodCallback {
}
