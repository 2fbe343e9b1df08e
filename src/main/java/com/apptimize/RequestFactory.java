/*
 * Builds a Request from a URI, its headers and a list of name-value pairs to send.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

/**
 * Builds the HTTP requests sent to the server.
 */
interface RequestFactory {

    Request createRequest(URI uri, Headers headers, List<Pair<String, String>> data);
}
