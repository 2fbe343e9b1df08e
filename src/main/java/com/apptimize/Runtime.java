/*
 * Runs metadata download cycles, one engine per process, reached through create and getInstance.
 * start records the URL list and its hash, resets the store's experiment listener and begins a
 * cycle; restart begins another with the same list. A cycle raises the id, clears the failure
 * count, reads fresh device info, signals ENTER and queues an UploadUrlsTask. finish ends the
 * cycle: it clears running, records whether the metadata is current, ends the store's refresh,
 * signals EXIT and wakes waiters in awaitFinish. Shared fields are changed under the instance's
 * monitor.
 */
package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The metadata download engine. Each cycle fetches the metadata document from the first URL of the
 * list that answers, parses it and applies it to the store. Each cycle enters the device's state for
 * targeting, and leaves it when it ends.
 */
class Runtime {

    static final String TAG = Runtime.class.getSimpleName();

    /**
     * Replaced by each call to create; getInstance returns null before the first call.
     */
    private static Runtime instance;

    private final Context context;

    final DataStore dataStore;

    final SdkContext config;

    private final ApiClient apiClient;

    /**
     * A single thread, so the upload tasks of successive cycles run one at a time, in the order
     * they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Takes the responses first when set. */
    ResponseHandler responseHandler;

    private List<String> urls;

    private String urlsHash;

    /**
     * Starts at 0 and rises at each cycle start, so the first cycle has id 1.
     */
    private long currentId;

    private boolean running;

    private boolean requestInFlight;

    /**
     * Failures counted since the cycle began or since the last completed request; handleFailure
     * compares this count with the number of URLs.
     */
    private int failedRequests;

    private Boolean lastResult;

    /**
     * The state of the latest cycle: it is passed as the old state to the next ENTER and as the
     * state left at EXIT.
     */
    private DeviceInfo deviceInfo;

    Runtime(Context context, DataStore dataStore, SdkContext config, ApiClient apiClient) {
        this.context = context;
        this.dataStore = dataStore;
        this.config = config;
        this.apiClient = apiClient;
    }

    /** Makes the process-wide engine. */
    static synchronized Runtime create(Context context, DataStore dataStore, SdkContext config, ApiClient apiClient) {
        instance = new Runtime(context, dataStore, config, apiClient);
        return instance;
    }

    static synchronized Runtime getInstance() {
        return instance;
    }

    /** The id of the current download cycle. */
    synchronized long getCurrentId() {
        return this.currentId;
    }

    /** Starts the engine over the URLs, in order: the store forgets what an earlier run left, then a cycle runs. */
    synchronized void start(List<String> urls, String urlsHash) {
        this.urls = urls;
        this.urlsHash = urlsHash;
        // The reset runs before cycle(), so the new cycle's ENTER reaches a listener that has
        // already let go of the earlier run.
        this.dataStore.experimentListener.onReset();
        cycle();
    }

    /** Fetches the metadata again from the last URL list. */
    synchronized void restart() {
        if (this.urls != null) {
            cycle();
        }
    }

    private void cycle() {
        this.currentId++;
        this.running = true;
        this.failedRequests = 0;
        // The previous state is passed along with the new one; on the first cycle it is null.
        DeviceInfo previous = this.deviceInfo;
        this.deviceInfo = readDeviceInfo();
        this.dataStore.experimentListener.onStateChange(previous, this.deviceInfo, TransitionType.ENTER);
        // Only queued here: the request work runs later on the executor thread, using the list and
        // hash references current at this call.
        this.executor.execute(new UploadUrlsTask(this, this.urls, this.apiClient, this.urlsHash));
    }

    /** The device's attributes; a state that is not ready when they can't be read. */
    private DeviceInfo readDeviceInfo() {
        try {
            return new DeviceInfo(Json.toMap(DeviceAppInfo.buildDeviceInfo(this.context, DeviceAppInfo.isDebuggable(this.context, this.config))), true);
        } catch (JSONException e) {
            SdkLog.logWarningThrowable(TAG, "Device info", e);
            // A JSON failure yields an empty state flagged not ready, instead of an exception, so
            // the cycle still starts.
            return new DeviceInfo(Collections.<String, Object>emptyMap(), false);
        }
    }

    synchronized boolean isRunning() {
        return this.running;
    }

    /** Whether the last cycle ended with the metadata current; null before any cycle ended. */
    synchronized Boolean getLastResult() {
        return this.lastResult;
    }

    /** A request of the cycle goes out now. */
    synchronized void markRequestInFlight() {
        this.requestInFlight = true;
    }

    synchronized void finishRequest() {
        this.requestInFlight = false;
    }

    synchronized void onRequestCompleted() {
        this.failedRequests = 0;
    }

    synchronized void onRequestFailed() {
        this.failedRequests++;
    }

    /** Applies the response at once, so that a later cycle's answer (a 304) can't overtake it. */
    void handleResponse(org.json.JSONObject response, HttpURLConnection connection, String urlsHash) {
        new ParseResponseTask(this, response, connection, urlsHash).run();
    }

    /** Ends the cycle when no URL is left to try. */
    synchronized void handleFailure(HttpURLConnection connection) {
        String status;
        try {
            // A null connection means no response came; reading the status can itself throw
            // IOException, whose text is logged in its place.
            status = connection == null ? "no response" : String.valueOf(connection.getResponseCode());
        } catch (java.io.IOException e) {
            status = e.toString();
        }
        SdkLog.logWarning(TAG, "Metadata request failed: " + status);
        // Gives up only once onRequestFailed has counted as many failures as there are URLs: with
        // 3 URLs, the first two failures leave the cycle running and the third ends it with false,
        // and a completed request in between resets the count to 0.
        if (this.urls != null && this.failedRequests >= this.urls.size()) {
            finish(false);
        }
    }

    void handleAborted() {
        finish(false);
    }

    /** The server's metadata is the one the store already holds. */
    void handleSkipped() {
        finish(true);
    }

    /** Ends the current cycle. */
    synchronized void finish(boolean upToDate) {
        this.running = false;
        this.lastResult = upToDate;
        this.dataStore.endRefresh();
        // EXIT passes the cycle's state as the old one and null as the new one, mirroring the pair
        // given at ENTER.
        this.dataStore.experimentListener.onStateChange(this.deviceInfo, null, TransitionType.EXIT);
        notifyAll();
    }

    /** Waits until the current cycle ends or the timeout passes; returns whether it ended. */
    synchronized boolean awaitFinish(long timeoutMs) throws InterruptedException {
        // Fixed deadline on the wall clock: with a 500 ms timeout and a wakeup after 300 ms while
        // the cycle still runs, the next wait is 200 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        // A loop rather than a single wait, since wait can return early or without a notify;
        // running is checked again on every pass.
        while (this.running) {
            long left = end - System.currentTimeMillis();
            // This check also keeps wait(0) from being called, which would wait without limit; a
            // timeout of 0 or less returns false at once while a cycle runs.
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
