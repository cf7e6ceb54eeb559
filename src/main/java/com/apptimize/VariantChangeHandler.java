/*
 * Reuses EnvironmentChangeHandler's handling for variant sync notices and adds nothing of its own.
 */
package com.apptimize;

class VariantChangeHandler extends EnvironmentChangeHandler {
    VariantChangeHandler(ViewEngine owner) {
        super(owner);
    }
}
