/*
 * An empty package-private type with no members.
 */
package com.apptimize;

class Listener {
}
