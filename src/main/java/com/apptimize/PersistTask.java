package com.apptimize;

final class PersistTask extends ApptimizeTask
{
    final LoadQueue env;
    final Persister persister;

    PersistTask(final LoadQueue env,
        final Persister go1) {
        this.env = env;
        this.persister = go1;
    }

    public void run() {
        if (env.getState().isEnabled()) {
            persister.persist();
        }
    }
}
