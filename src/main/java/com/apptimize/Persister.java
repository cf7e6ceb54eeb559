/*
 * Something that saves its own state whenever persist is called.
 */
package com.apptimize;

interface Persister {
    void persist();
}
