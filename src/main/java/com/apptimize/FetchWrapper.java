/*
 * fetch runs a FetchValueTask through WorkerThread.runAndWait and returns what the reference then
 * holds, or null if nothing set it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class FetchWrapper extends Fetcher<Object> {
    @Override
    public Object fetch() {
        final AtomicReference<Object> result = new AtomicReference<Object>(null);
        WorkerThread.runAndWait(new FetchValueTask(this, result));
        return result.get();
    }
}
