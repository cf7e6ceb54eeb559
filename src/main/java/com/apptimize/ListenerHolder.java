/*
 * Pairs a listener task with a stopped flag visible across threads.
 */
package com.apptimize;

class ListenerHolder {
    ListenerHolder(ApptimizeTask listener) {
        this.listener = listener;
    }

    public ApptimizeTask listener;

    public volatile boolean stopped = false;
}
