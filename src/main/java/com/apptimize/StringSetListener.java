/*
 * Callback contract with two entry points: one receives a single string, the other a string
 * together with a set of strings.
 */
package com.apptimize;

import java.util.Set;

interface StringSetListener {
    void onString(String str);

    void onStrings(String str, Set<String> set);
}
