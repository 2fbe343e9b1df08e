/*
 * Reads a double variable by handing a DoubleVariableTask, built from this fetcher, to
 * WorkerThread.runAndWait and returning what the task stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleFetcher extends Fetcher<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleFetcher(double defaultValue, String varName, ApptimizeOptions options) {
        super();
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double fetch() {
        // The reference is seeded with defaultValue, so fetch returns the default if the task
        // stores nothing.
        final AtomicReference<Double> result = new AtomicReference<Double>(this.defaultValue);
        WorkerThread.runAndWait(new DoubleVariableTask(this, result));
        return result.get();
    }

}
