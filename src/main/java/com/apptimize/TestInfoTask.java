/*
 * Fetches test info for its TestInfoFetcher. It stops early when the call guard says to skip or
 * when the SDK core is not set up. Otherwise it stores the core's map, built from the owner's
 * options, in the shared reference.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoTask extends Task {
    final TestInfoFetcher owner;
    final AtomicReference<Map<String, ApptimizeTestInfo>> result;

    TestInfoTask(TestInfoFetcher owner, AtomicReference<Map<String, ApptimizeTestInfo>> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // When the guard says to skip, result is left as it was.
        if (Apptimize.callGuard != null && Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "test info")) {
            return;
        }
        if (Apptimize.core == null) {
            SdkLog.logWarningForced(Apptimize.TAG, "not set up: test info");
            return;
        }
        result.set(Apptimize.core.getTestInfo(owner.options));
    }
}
