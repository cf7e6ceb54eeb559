/*
 * Wraps one int id, fixed at construction.
 */
package com.apptimize;

class ImageResource {
    final int id;

    ImageResource(int id) {
        this.id = id;
    }
}
