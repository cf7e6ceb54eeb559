/*
 * Declares the single method through which an implementer hands out its EvalContext.
 */
package com.apptimize;

public interface EvalContextProvider {
    public EvalContext getEvalContext();
}
