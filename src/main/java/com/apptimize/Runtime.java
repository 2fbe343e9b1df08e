package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The metadata download engine. Each cycle fetches the metadata document from the first URL of the
 * list that answers, parses it and applies it to the store.
 */
class Runtime {

    static final String TAG = Runtime.class.getSimpleName();

    private static Runtime instance;

    final DataStore dataStore;

    final Context2 config;

    private final ApiClient apiClient;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Takes the responses first when set. */
    ResponseHandler responseHandler;

    private List<String> urls;

    private String urlsHash;

    private long currentId;

    private boolean running;

    private boolean requestInFlight;

    private int failedRequests;

    private Boolean lastResult;

    Runtime(DataStore dataStore, Context2 config, ApiClient apiClient) {
        this.dataStore = dataStore;
        this.config = config;
        this.apiClient = apiClient;
    }

    /** Makes the process-wide engine. */
    static synchronized Runtime create(DataStore dataStore, Context2 config, ApiClient apiClient) {
        instance = new Runtime(dataStore, config, apiClient);
        return instance;
    }

    static synchronized Runtime getInstance() {
        return instance;
    }

    /** The id of the current download cycle. */
    synchronized long getCurrentId() {
        return this.currentId;
    }

    /** Starts a download cycle over the URLs, in order. */
    synchronized void start(List<String> urls, String urlsHash) {
        this.urls = urls;
        this.urlsHash = urlsHash;
        this.currentId++;
        this.running = true;
        this.failedRequests = 0;
        this.executor.execute(new UploadUrlsTask(this, urls, this.apiClient, urlsHash));
    }

    /** Fetches the metadata again from the last URL list. */
    synchronized void restart() {
        if (this.urls != null) {
            start(this.urls, this.urlsHash);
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
    synchronized void clearPending() {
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

    void handleResponse(org.json.JSONObject response, HttpURLConnection connection, String urlsHash) {
        this.executor.execute(new ParseResponseTask(this, response, connection, urlsHash));
    }

    /** Ends the cycle when no URL is left to try. */
    synchronized void handleFailure(HttpURLConnection connection) {
        String status;
        try {
            status = connection == null ? "no response" : String.valueOf(connection.getResponseCode());
        } catch (java.io.IOException e) {
            status = e.toString();
        }
        Log2.logWarning(TAG, "Metadata request failed: " + status);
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
        notifyAll();
    }

    /** Waits until the current cycle ends or the timeout passes; returns whether it ended. */
    synchronized boolean awaitFinish(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (this.running) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
