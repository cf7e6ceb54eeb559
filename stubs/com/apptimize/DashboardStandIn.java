// Stand-in for the dashboard server: hands the SDK the commands put into it and keeps what the SDK sends back.
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class DashboardStandIn implements ConnectionManager {
    final List<String> sent = new ArrayList<String>();
    private final List<JSONObject> commands = new ArrayList<JSONObject>();
    private ConnectionListener listener;
    int connections;

    @Override
    public void open(String path, ConnectionListener connectionListener) {
        synchronized (this) {
            if (listener != null) {
                return;
            }
            listener = connectionListener;
            connections++;
        }
        connectionListener.onConnected();
        deliver();
    }

    @Override
    public synchronized void send(String message) {
        sent.add(message);
    }

    @Override
    public void close() {
        ConnectionListener closed;
        synchronized (this) {
            closed = listener;
            listener = null;
        }
        if (closed != null) {
            closed.onDisconnected();
        }
    }

    void command(JSONObject command) {
        synchronized (this) {
            commands.add(command);
        }
        deliver();
    }

    private void deliver() {
        while (true) {
            ConnectionListener current;
            JSONObject command;
            synchronized (this) {
                if (listener == null || commands.isEmpty()) {
                    return;
                }
                current = listener;
                command = commands.remove(0);
            }
            current.onMessage(command);
        }
    }
}
