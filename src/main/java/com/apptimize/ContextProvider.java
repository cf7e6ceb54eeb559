/*
 * Interface that supplies an EvalContext, the input to value source evaluation.
 */
package com.apptimize;

interface ContextProvider {
    EvalContext getSource();
}
