/*
 * Adapts an Environment to ContextProvider by returning the Environment's evaluation context on
 * each getSource call, with no caching.
 */
package com.apptimize;

public class ProviderAdapter implements ContextProvider {

    final Environment environment;

    public ProviderAdapter(Environment environment) {
        this.environment = environment;
    }

    @Override
    public EvalContext getSource() {
        return environment.getEvalContext();
    }

}
