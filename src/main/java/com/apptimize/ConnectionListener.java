/*
 * Callbacks for a connection opening, closing, and each incoming JSON message.
 */
package com.apptimize;

import org.json.JSONObject;

interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    void onMessage(JSONObject message);
}
