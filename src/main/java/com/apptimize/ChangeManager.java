/*
 * Tracks remote keys, which are URLs, for the evaluation chain. It holds the index used to look up
 * a subject's evaluation context, records which keys the current evaluations use, and downloads
 * each key's text into a concurrent map. fetchKey blocks on the network and always ends by telling
 * its listener, whether or not the download worked. The dispatcher returned by getListener is what
 * gets installed in the evaluation chain.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads the remote keys (URLs) that evaluations need, and holds their contents.
 */
final class ChangeManager {
    static final String TAG = ChangeManager.class.getSimpleName();

    /**
     * Held in an AtomicReference, so a reader on any thread sees the latest index that was set.
     */
    final AtomicReference<ContextIndex> contextSource = new AtomicReference<ContextIndex>();
    /**
     * Maps a key URL to the body last downloaded for it; it is concurrent, so several fetches and
     * readers can use it without a lock.
     */
    final Map<String, String> keyStates = new ConcurrentHashMap<String, String>();
    final ExecutorService executor;
    /**
     * Only grows here: markKeysInUse adds keys and nothing in this class removes them.
     */
    final Set<String> keysInUse = ConcurrentHashMap.newKeySet();
    private final ChangeDispatcher dispatcher = new ChangeDispatcher(this, null);

    ChangeManager(ExecutorService executor, ContextIndex contextIndex) {
        this.executor = executor;
        this.contextSource.set(contextIndex);
    }

    /**
     * The listener to install in the evaluation chain.
     */
    DispatchListener<Evaluation> getListener() {
        return dispatcher;
    }

    static Set<String> collectKeys(EvaluationToken token, EvalContext context) throws RuleException {
        return token.getKeys(context);
    }

    /**
     * Notes the keys the current evaluations use.
     */
    void markKeysInUse(Set<String> keys) {
        keysInUse.addAll(keys);
    }

    /**
     * Downloads one key and tells the listener once the attempt is over.
     */
    void fetchKey(String key, KeyChangeListener listener) {
        try {
            HttpURLConnection connection = new HttpClient().open(new URL(key));
            try {
                // Only a 200 answer stores the body. Any other status, or an IOException, leaves
                // the previous content for the key in place.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    keyStates.put(key, Utils.readText(connection.getInputStream()));
                } else {
                    SdkLog.logWarning(TAG, "key " + key + " answered " + connection.getResponseCode());
                }
            } finally {
                // Disconnects in finally, so the connection is released even when reading the body
                // throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            SdkLog.logWarningThrowable(TAG, "key " + key, e);
        }
        // Reached on success and on failure alike, so the listener always hears about the attempt.
        listener.onKeyUpdated(key);
    }

    /**
     * Finds the evaluation context of a subject.
     */
    interface ContextIndex {
        EvalContext lookup(String subject);
    }
}
