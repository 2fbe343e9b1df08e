/*
 * Abstracts opening an HTTP connection for a URL, so callers can change how connections are made.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP connections for image downloads. */
public interface ConnectionFactory {
    HttpURLConnection open(URL url) throws IOException;
}
