/*
 * Looks up the fetcher's variable, with its default and options, through the SDK core and stores
 * the answer in the shared AtomicReference for the caller.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableTask extends Task {
    final DoubleFetcher owner;
    final AtomicReference<Double> result;

    DoubleVariableTask(DoubleFetcher owner, AtomicReference<Double> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, owner.varName)) {
            return;
        }
        // With no core, it logs a forced warning naming the variable; result is never set on this
        // path or the skip path.
        if (Apptimize.core == null) {
            SdkLog.logWarningForced(Apptimize.TAG, "not set up: " + owner.varName);
            return;
        }
        result.set(Apptimize.core.getDoubleValue(owner.varName, owner.defaultValue, owner.options));
    }
}
