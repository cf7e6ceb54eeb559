/*
 * Routes the outcome of a key set download to the downloader: a successful body is added as a key
 * set, failures and skipped requests both count as a key set failure, and a not-modified reply
 * does nothing.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// Takes a downloaded key set to the sync manager.
class KeySetCallback implements ResponseCallback<JSONObject> {
    final KeySetDownloadTask task;

    KeySetCallback(KeySetDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        task.syncManager.addKeySet(result);
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        task.syncManager.onKeySetFailed();
    }

    @Override
    public void onSkipped() {
        task.syncManager.onKeySetFailed();
    }
}
