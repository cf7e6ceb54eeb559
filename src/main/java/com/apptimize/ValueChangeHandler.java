/*
 * After an intercepted call returns, records its result against the Integer second argument in the
 * owning ViewTracker's trackedValues and passes the change to the tracker's observers.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Iterator;

class ValueChangeHandler extends MethodCallback {
    final ViewTracker owner;

    ValueChangeHandler(ViewTracker owner) {
        this.owner = owner;
    }

    @Override
    public void invokeAfter(Method method, Object target, Object[] args, Object result) {
        boolean singlePass = ServiceLocator.singlePass;
        // The call is ignored if the result is null, there are fewer than two arguments, or the
        // second argument is not an Integer. When singlePass is set, only the first observer is
        // told.
        if (result != null && args.length >= 2 && args[1] != null && (args[1] instanceof Integer)) {
            owner.trackedValues.put(result, (Integer) args[1]);
            Iterator iterator = owner.observers.iterator();
            while (iterator.hasNext()) {
                ValueObserver observer = (ValueObserver) iterator.next();
                observer.onValueChanged(result, (Integer) args[1]);
                if (singlePass) {
                    return;
                }
            }
        }
    }
}
