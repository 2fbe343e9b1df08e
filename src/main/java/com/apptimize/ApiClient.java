/*
 * Conditional JSON fetcher: for each URL it remembers the last ETag the server sent and sends it
 * back as If-None-Match, so an unchanged document returns 304 and leads to onSkipped instead of a
 * body. Each request reports one outcome (onSuccess, onSkipped, onFailure or onAborted) to the
 * callback on the calling thread before request returns.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches JSON documents, asking the server to skip those whose ETag has not changed.
 */
class ApiClient {

    static final String TAG = ApiClient.class.getSimpleName();

    private final HttpClient client;

    /**
     * Keyed by the full URL string; a concurrent map, so requests on different threads can share
     * it.
     */
    private final Map<String, String> etags = new ConcurrentHashMap<>();

    ApiClient(HttpClient client) {
        this.client = client;
    }

    /**
     * Fetches the JSON object at the URL and reports the outcome to the callback before returning.
     *
     * @param label named in the log
     */
    void request(String url, String label, RequestCallback<JSONObject> callback) {
        HttpURLConnection connection = null;
        try {
            connection = this.client.open(new URL(url));
            String etag = this.etags.get(url);
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                callback.onSkipped();
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onFailure(connection);
                return;
            }
            JSONObject json = new JSONObject(Utils.readText(connection.getInputStream()));
            String newEtag = connection.getHeaderField("ETag");
            if (newEtag != null) {
                // Stored only after the body parsed, so a response whose body fails to parse
                // leaves the previous ETag in place.
                this.etags.put(url, newEtag);
            }
            callback.onSuccess(json, connection);
        } catch (IOException | JSONException e) {
            // When the thread has been interrupted, the error is reported as onAborted instead of
            // a failure, and nothing is logged.
            if (Thread.currentThread().isInterrupted()) {
                callback.onAborted();
                return;
            }
            SdkLog.logVerbose(TAG, label + url + ": " + e);
            // connection is still null when opening it threw, so onFailure must accept a null
            // connection.
            callback.onFailure(connection);
        }
    }
}
