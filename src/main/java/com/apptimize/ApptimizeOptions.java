/*
 * Mutable options object with chained setters, each returning this so calls can be strung
 * together. Device name and server URL start as null and persistence starts enabled.
 */
package com.apptimize;

public class ApptimizeOptions {
    public enum LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    private String deviceName;
    private String serverUrl;
    /**
     * Defaults to true, so persistence is on unless the setter turns it off.
     */
    private boolean persistenceEnabled = true;

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    // The backend's base address.
    public String getServerUrl() {
        // When this is null, start builds no metadata downloader.
        return serverUrl;
    }

    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    public ApptimizeOptions setPersistenceEnabled(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
        return this;
    }
}
