/*
 * Subclass of ValueSource that condition sources extend, adding no members.
 */
package com.apptimize;

abstract class BaseCondition extends ValueSource {
}
