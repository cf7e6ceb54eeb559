/*
 * A string set that starts out holding "image".
 */
package com.apptimize;

import java.util.HashSet;

class KnownTypeSet extends HashSet<String> {
    KnownTypeSet() {
        add("image");
    }
}
