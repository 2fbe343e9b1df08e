/*
 * Fetches a string by running GetStringTask through WorkerThread.runAndWait and returning what the
 * task put in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringFetcher extends Fetcher<String> {
    @Override
    public String fetch() {
        // Starts at null, so null is returned when the task sets nothing.
        final AtomicReference<String> result = new AtomicReference<String>(null);
        WorkerThread.runAndWait(new GetStringTask(this, result));
        return result.get();
    }
}
