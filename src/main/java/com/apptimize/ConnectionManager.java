/*
 * Opens a connection at a path, sends string messages over it, and closes it.
 */
package com.apptimize;

interface ConnectionManager {
    void open(String path, ConnectionListener listener);

    void send(String message);

    void close();
}
