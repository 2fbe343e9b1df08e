/*
 * Opens an HttpURLConnection with a 15 s connect timeout, a 30 s read timeout and caching off;
 * opening does not connect yet.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections with the SDK's timeouts.
 */
class HttpClient {

    static final int CONNECT_TIMEOUT_MS = 15000;

    static final int READ_TIMEOUT_MS = 30000;

    HttpURLConnection open(URL url) throws IOException {
        // The cast throws ClassCastException for URLs whose scheme is not http or https.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }
}
