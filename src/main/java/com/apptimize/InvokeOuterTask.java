package com.apptimize;

class InvokeOuterTask extends ApptimizeTask
{
    final Environment environment;

    InvokeOuterTask(final Environment environment)
    {
        this.environment = environment;
    }

    public void run()
    {
        environment.runDeferred();
    }
}
