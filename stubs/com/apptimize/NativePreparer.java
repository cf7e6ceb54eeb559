// Stand-in for the native side's preparation before a library loads: nothing to prepare here.
package com.apptimize;

class NativePreparer {
    static void prepare(LoadQueue queue) {
    }
}
