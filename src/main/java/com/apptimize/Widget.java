/*
 * Empty class with no fields or methods of its own.
 */
package com.apptimize;

class Widget {
}
