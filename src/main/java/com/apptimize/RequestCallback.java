/*
 * Receives the outcome of one ApiClient request, with one method per outcome: success with its
 * value and connection, failure, abort, or skipped because the document is unchanged.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/**
 * The outcome of one request made by ApiClient.
 */
interface RequestCallback<T> {

    void onSuccess(T value, HttpURLConnection connection);

    /** @param connection the connection, or null when no response came */
    void onFailure(HttpURLConnection connection);

    void onAborted();

    /** The server answered that the document has not changed. */
    void onSkipped();
}
