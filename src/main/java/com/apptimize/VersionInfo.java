/*
 * Reads the package's implementation version, returning an empty string when none is recorded.
 */
package com.apptimize;

class VersionInfo {
    static String getVersion() {
        String version = VersionInfo.class.getPackage().getImplementationVersion();
        return version == null ? "" : version;
    }
}
