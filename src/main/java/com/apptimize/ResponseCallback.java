/*
 * Outcome callbacks for an HTTP request: a parsed result with its connection, not-modified,
 * failure with its connection, or skipped.
 */
package com.apptimize;

import java.net.HttpURLConnection;

interface ResponseCallback<T> {
    void onSuccess(T result, HttpURLConnection connection);

    void onNotModified();

    void onFailure(HttpURLConnection connection);

    void onSkipped();
}
