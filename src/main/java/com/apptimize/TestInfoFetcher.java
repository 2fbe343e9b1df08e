/*
 * Gets the test info map by passing a TestInfoTask, built from this fetcher and its options, to
 * WorkerThread.runAndWait and returning what the task stored.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoFetcher extends Fetcher<Map<String, ApptimizeTestInfo>> {
    final ApptimizeOptions options;

    @Override
    public Map<String, ApptimizeTestInfo> fetch() {
        // Starts as null, so fetch returns null if the task stores no map.
        final AtomicReference<Map<String, ApptimizeTestInfo>> result = new AtomicReference<Map<String, ApptimizeTestInfo>>(null);
        WorkerThread.runAndWait(new TestInfoTask(this, result));
        return result.get();
    }

    TestInfoFetcher(ApptimizeOptions options) {
        this.options = options;
    }
}
