/*
 * Builds backend URLs by joining the options' server URL, a fixed path and the app key.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

// Where the backend is and how often the SDK asks it for metadata.
class SdkConfig {
    static final String METADATA_PATH = "/metadata/";
    static final String EVENTS_PATH = "/events/";
    /**
     * Fifteen minutes in milliseconds, which is 900000.
     */
    static final long REFRESH_PERIOD = TimeUnit.MINUTES.toMillis(15);

    final String serverUrl;
    final String appKey;

    SdkConfig(ApptimizeOptions options, String appKey) {
        this.serverUrl = options.getServerUrl();
        this.appKey = appKey;
    }

    String metadataUrl() {
        // A server URL S and key K give S/metadata/K.
        return serverUrl + METADATA_PATH + appKey;
    }

    String eventsUrl() {
        return serverUrl + EVENTS_PATH + appKey;
    }

    String resolve(String url) {
        // Only root-relative paths get the server prefix; any other URL is returned unchanged.
        return url.startsWith("/") ? serverUrl + url : url;
    }
}
