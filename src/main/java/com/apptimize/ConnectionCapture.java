/*
 * Response callback that keeps the connection from a successful response in an AtomicReference;
 * every other outcome leaves the reference unchanged.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCapture implements ResponseCallback<Object> {
    final AtomicReference<HttpURLConnection> connection;

    ConnectionCapture(ApiClient client, AtomicReference<HttpURLConnection> connection) {
        this.connection = connection;
    }

    @Override
    public void onSuccess(Object result, HttpURLConnection connection) {
        // The parameter shadows the field, so this.connection is required here.
        this.connection.set(connection);
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
    }

    @Override
    public void onSkipped() {
    }
}
