/*
 * Builds the pairing URL from the active server's address, with the app key and pairing code
 * URL-encoded, and opens it. On HTTP 200 it parses the JSON body and stores its started flag in
 * the manager. Other status codes, and I/O or JSON errors, are logged and leave the flag
 * unchanged.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the dashboard has started pairing with this device's code.
 */
class PairingCheckTask implements Runnable {

    static final String TAG = PairingCheckTask.class.getSimpleName();

    final PairingManager manager;

    PairingCheckTask(PairingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Encoding keeps characters such as & or = in the key or code from splitting the query.
        String url = ServerConstants.getActive().getPairingUrl()
                + "?appKey=" + URLEncoder.encode(this.manager.appKey, StandardCharsets.UTF_8)
                + "&code=" + URLEncoder.encode(this.manager.pairingCode.get(), StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection = new HttpClient().open(new URL(url));
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    SdkLog.logWarning(TAG, "Pairing check failed: HTTP " + connection.getResponseCode());
                    return;
                }
                JSONObject answer = new JSONObject(Utils.readText(connection.getInputStream()));
                // getBoolean throws JSONException when started is missing or is not a boolean, and
                // that lands in the catch below.
                this.manager.pairingStarted.set(answer.getBoolean("started"));
            } finally {
                // Disconnects on every path, including the early return on a bad status.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            SdkLog.logWarningThrowable(TAG, "Pairing check failed", e);
        }
    }
}
