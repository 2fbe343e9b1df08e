/*
 * Carries applied metadata through to stored results. process lets the kill switch read the raw
 * JSON, then runs the preprocessor chain on a MetadataSnapshot; the chain's final task parses a
 * ConfigSnapshot, posts it through a PostResultsTask owned by this handler, and only then runs the
 * caller's callback. onResults applies a snapshot to the data store and runs afterApply once
 * ApplyResultsTask runs its completion task. chainPreprocessors lets one link pass the snapshot on
 * to the rest of the chain, keeping the same final callback.
 */
package com.apptimize;

import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * Evaluates applied metadata into results and applies them to the data store, one at a time on its own queue.
 */
class ResultsHandler {
    static final String TAG = ResultsHandler.class.getSimpleName();

    /** Where results are delivered: the SDK's worker thread. */
    static Executor resultsQueue = WorkerThread::submit;

    private final DataStore dataStore;
    private final SdkContext config;
    private final PreprocessorChain preprocessors;
    private final KillSwitch killSwitch;
    private final Runnable afterApply;

    /**
     * @param preprocessors run on the metadata before it is evaluated (they wait for its remote keys)
     * @param killSwitch    takes the metadata's device settings (may be null)
     * @param afterApply    runs once results are applied (saves them)
     */
    ResultsHandler(DataStore dataStore, SdkContext config, PreprocessorChain preprocessors, KillSwitch killSwitch,
                   Runnable afterApply) {
        this.dataStore = dataStore;
        this.config = config;
        this.preprocessors = preprocessors;
        this.killSwitch = killSwitch;
        this.afterApply = afterApply;
    }

    /**
     * Takes applied metadata: the kill switch reads it, the preprocessors run on it, then its results are parsed
     * and posted, then the callback runs. A metadata document whose results can't be read fails the way the
     * metadata's own parse does (an {@link ApptimizeException} to the download task).
     */
    void process(final Metadata metadata, final Task callback) {
        // The kill switch sees the document before any preprocessor does, and this step is skipped
        // when no kill switch was given.
        if (killSwitch != null) {
            killSwitch.applyConfig(metadata.getJson());
        }
        // The parsing task is the chain's callback, so results are parsed only after every
        // preprocessor has finished with the snapshot.
        new ProcessAndCallbackTask(preprocessors, new Task() {
            @Override
            public void run() {
                ConfigSnapshot results;
                try {
                    results = ConfigSnapshot.fromJson(metadata.getJson(), config);
                } catch (JSONException e) {
                    // Rethrown as ApptimizeException, which skips both the post and the caller's
                    // callback.
                    throw new ApptimizeException(TAG, e);
                }
                new PostResultsTask(ResultsHandler.this, results).run();
                callback.run();
            }
        }, new MetadataSnapshot(metadata)).run();
    }

    void onResults(ConfigSnapshot snapshot) {
        // afterApply runs only when ApplyResultsTask runs this completion task.
        new ApplyResultsTask(dataStore, snapshot, new Task() {
            @Override
            public void run() {
                afterApply.run();
            }
        }).run();
    }

    /** @return a task that runs the rest of the chain on the snapshot, then the callback */
    static Task chainPreprocessors(final MetadataSnapshot snapshot, final PreprocessorChain rest, final Task callback) {
        // Returned rather than run, so the preprocessor decides when the remaining links and the
        // callback go on.
        return new Task() {
            @Override
            public void run() {
                new ProcessAndCallbackTask(rest, callback, snapshot).run();
            }
        };
    }
}
