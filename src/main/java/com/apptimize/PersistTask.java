/*
 * Calls persister.persist only when the load queue's state reports enabled; otherwise the run does
 * nothing.
 */
package com.apptimize;

final class PersistTask extends ApptimizeTask
{
    final LoadQueue env;
    final Persister persister;

    PersistTask(final LoadQueue env,
        final Persister persister) {
        this.env = env;
        this.persister = persister;
    }

    public void run() {
        if (env.getState().isEnabled()) {
            persister.persist();
        }
    }
}
