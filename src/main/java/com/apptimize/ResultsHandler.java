package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Receives new results and applies them to the data store, one at a time on its own queue.
 */
class ResultsHandler {
    /** Where results are delivered: the SDK's worker thread. */
    static Executor resultsQueue = WorkerThread::submit;

    private final DataStore dataStore;

    ResultsHandler(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    void onResults(ConfigSnapshot snapshot) {
        DataStore.applyResults(dataStore, snapshot);
    }

    /** @return a task that runs the rest of the chain on the snapshot, then the callback */
    static Task chainPreprocessors(final MetadataSnapshot snapshot, final PreprocessorChain rest, final Task callback) {
        return new Task() {
            @Override
            public void run() {
                new ProcessAndCallbackTask(rest, callback, snapshot).run();
            }
        };
    }
}
