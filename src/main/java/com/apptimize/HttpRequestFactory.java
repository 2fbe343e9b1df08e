/*
 * Builds a new HttpRequest from the URI, headers and form pairs on each call, all sharing the one
 * HttpClient given at construction.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class HttpRequestFactory implements RequestFactory {
    final HttpClient client;

    HttpRequestFactory(HttpClient client) {
        this.client = client;
    }

    @Override
    public Request createRequest(URI uri, Headers headers, List<Pair<String, String>> data) {
        return new HttpRequest(client, uri, headers, data);
    }
}
