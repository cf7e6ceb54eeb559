/*
 * Holds one static int counter, breakLoops, shared across the package and starting at zero.
 */
package com.apptimize;

class LoopGuard {
    static int breakLoops;
}
