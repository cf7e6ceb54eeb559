/*
 * Task wrapper that runs the environment's deferred work when executed; StartupSteps calls it
 * directly.
 */
package com.apptimize;

class RunDeferredTask extends ApptimizeTask
{
    final Environment environment;

    RunDeferredTask(final Environment environment)
    {
        this.environment = environment;
    }

    public void run()
    {
        environment.runDeferred();
    }
}
