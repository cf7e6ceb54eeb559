/*
 * Wraps a ConnectionManager for one path and relays its connection events to a listener while
 * tracking whether the link is up. The connected flag and sdkVersion are guarded by this object's
 * lock, and the listener is always called outside it. send drops messages silently while
 * disconnected.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageSender implements ConnectionListener {
    private final String path;
    final ConnectionManager connectionManager;
    private final ConnectionListener listener;
    private boolean connected;
    /**
     * Starts as the local SDK version and is replaced by any sdkVersion a received message
     * carries.
     */
    private String sdkVersion = VersionInfo.getVersion();

    MessageSender(String path, ConnectionManager connectionManager, ConnectionListener listener, ParseContext context) {
        this.path = path;
        this.connectionManager = connectionManager;
        this.listener = listener;
    }

    void connect() {
        // Opens only when not yet connected, with this object as the callback so connection events
        // update the flag.
        if (!isConnected()) {
            connectionManager.open(path, this);
        }
    }

    void disconnect() {
        connectionManager.close();
    }

    void reset() {
        // Closes and reopens the same path; the connected flag changes only through the callbacks
        // below.
        connectionManager.close();
        connectionManager.open(path, this);
    }

    synchronized boolean isConnected() {
        return connected;
    }

    void send(JSONObject message) {
        if (isConnected()) {
            connectionManager.send(message.toString());
        }
    }

    synchronized String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public void onConnected() {
        synchronized (this) {
            connected = true;
        }
        // The listener is called after the lock is released, so its work never holds up threads
        // reading the flag.
        listener.onConnected();
    }

    @Override
    public void onDisconnected() {
        synchronized (this) {
            connected = false;
        }
        listener.onDisconnected();
    }

    @Override
    public void onMessage(JSONObject message) {
        synchronized (this) {
            // optString keeps the current version when the message has no sdkVersion key.
            sdkVersion = message.optString("sdkVersion", sdkVersion);
        }
        listener.onMessage(message);
    }
}
