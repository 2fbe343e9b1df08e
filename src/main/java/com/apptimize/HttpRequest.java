/*
 * Runs one request: opens a connection through HttpClient and copies the headers in their set
 * order. Only when the field list is non-empty does it send the fields as a UTF-8 URL-encoded form
 * body with POST; otherwise the connection keeps its default GET. It then forces the exchange by
 * reading the response code, and returns the open connection for the caller to read and
 * disconnect.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A request sent with HttpURLConnection: a form POST when it carries data, else a GET.
 */
class HttpRequest implements Request {

    private final HttpClient client;

    private final URI uri;

    private final Headers headers;

    private final List<Pair<String, String>> data;

    HttpRequest(HttpClient client, URI uri, Headers headers, List<Pair<String, String>> data) {
        this.client = client;
        this.uri = uri;
        this.headers = headers;
        this.data = data;
    }

    @Override
    public HttpURLConnection execute() throws IOException {
        HttpURLConnection connection = this.client.open(this.uri.toURL());
        for (Map.Entry<String, String> header : this.headers.asMap().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // A null list and an empty list both mean no body, so the request stays a GET.
        if (this.data != null && !this.data.isEmpty()) {
            // The body length is counted in bytes after UTF-8 encoding, so the Content-Length
            // stays right for non-ASCII fields.
            byte[] body = encodeForm(this.data).getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length mode sends exactly body.length bytes without buffering, so the write
            // below must deliver the whole array.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        // Reading the status sends the request and waits for the response headers; error statuses
        // come back as a code rather than an exception, while I/O failures propagate.
        connection.getResponseCode();
        return connection;
    }

    /**
     * Joins the fields as name=value pairs separated by '&', each side percent-encoded in UTF-8
     * with a space as '+'; e.g. (a, "x y") and (b, "&") give a=x+y&b=%26. An empty list gives an
     * empty string, and a null name or value throws NullPointerException.
     */
    static String encodeForm(List<Pair<String, String>> fields) {
        StringBuilder builder = new StringBuilder();
        for (Pair<String, String> field : fields) {
            // Every field except the first is preceded by the separator.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(field.first, StandardCharsets.UTF_8));
            builder.append('=');
            builder.append(URLEncoder.encode(field.second, StandardCharsets.UTF_8));
        }
        return builder.toString();
    }
}
