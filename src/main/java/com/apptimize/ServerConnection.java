/*
 * Runs a polling loop on a daemon thread. Each round takes everything queued by send, posts it
 * with the client id, the app key and the last session header, and passes each command object of
 * the JSON array in the answer to the callback. The worker field names the one live loop: open
 * starts it and close clears it. A loop that finds it is no longer the current worker stops
 * touching shared state, so reset never lets two loops deliver. On failure the unsent batch goes
 * back into the queue and the round is retried after RETRY_DELAY_MS.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live connection to the dashboard: an HTTP long-poll loop on one background thread.
 * Each round-trip posts the queued messages and hands every command of the answer to the callback.
 */
class ServerConnection {

    static final String TAG = ServerConnection.class.getSimpleName();

    static final String SESSION_HEADER = "X-Session";

    static final long RETRY_DELAY_MS = 1000;

    private final String serverUrl;

    private final RequestFactory requestFactory;

    private final ConnectionCallback callback;

    final SdkContext context;

    /**
     * Messages waiting for the next round; guarded by this object's lock and cleared by close.
     */
    private final List<JSONObject> outgoing = new ArrayList<>();

    private volatile Thread worker;

    /**
     * True only after a good round-trip; a failed round or close sets it back to false.
     */
    private volatile boolean connected;

    /**
     * Session header of the last good answer; an answer without that header sets it to null, so
     * the next request leaves it out.
     */
    private String session;

    ServerConnection(String serverUrl, RequestFactory requestFactory, ConnectionCallback callback, SdkContext context) {
        this.serverUrl = serverUrl;
        this.requestFactory = requestFactory;
        this.callback = callback;
        this.context = context;
    }

    synchronized void open() {
        // Does nothing while a loop runs; otherwise drops the session so the new loop starts
        // without one.
        if (this.worker != null) {
            return;
        }
        this.session = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, TAG);
        thread.setDaemon(true);
        this.worker = thread;
        thread.start();
    }

    void close() {
        synchronized (this) {
            // When not open, close returns at once and onClose is not called; otherwise the
            // callback runs after the lock is released.
            if (this.worker == null) {
                return;
            }
            this.worker.interrupt();
            this.worker = null;
            this.connected = false;
            this.outgoing.clear();
        }
        this.callback.onClose();
    }

    void reset() {
        close();
        open();
    }

    boolean isConnected() {
        // Example: after open but before the first good answer, this is false.
        return this.worker != null && this.connected;
    }

    synchronized void send(JSONObject object) {
        this.outgoing.add(object);
    }

    String getHost() {
        return URI.create(this.serverUrl).getHost();
    }

    private boolean isCurrent() {
        // This identity test lets a superseded loop that is still finishing a request notice close
        // or reset.
        return this.worker == Thread.currentThread();
    }

    private void poll() {
        while (isCurrent()) {
            List<JSONObject> batch;
            List<Pair<String, String>> data = new ArrayList<>();
            // Takes the queue and the request fields in one locked step, so each send lands in
            // either this batch or the next.
            synchronized (this) {
                batch = new ArrayList<>(this.outgoing);
                this.outgoing.clear();
                data.add(new Pair<>("clientId", this.callback.getClientId()));
                data.add(new Pair<>("appKey", this.callback.getAppKey()));
                if (this.session != null) {
                    data.add(new Pair<>("session", this.session));
                }
            }
            data.add(new Pair<>("messages", new JSONArray(batch).toString()));
            JSONArray commands;
            try {
                HttpURLConnection connection = this.requestFactory.createRequest(URI.create(this.serverUrl), new Headers(), data).execute();
                try {
                    // A non-200 status takes the same retry path as a network or JSON error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    commands = new JSONArray(Utils.readText(connection.getInputStream()));
                    synchronized (this) {
                        // A loop superseded during the request drops its answer without applying
                        // it.
                        if (!isCurrent()) {
                            return;
                        }
                        this.session = connection.getHeaderField(SESSION_HEADER);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                SdkLog.logVerbose(TAG, "Dashboard round-trip failed: " + e);
                this.connected = false;
                synchronized (this) {
                    if (!isCurrent()) {
                        return;
                    }
                    // Put back at the front so order holds: with a and b in flight and c sent
                    // meanwhile, the queue becomes a, b, c.
                    this.outgoing.addAll(0, batch);
                }
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException interrupted) {
                    // The interrupt from close ends the loop here.
                    return;
                }
                continue;
            }
            this.connected = true;
            // Stops partway through the array once superseded; entries that are not objects are
            // skipped, and a failing command is logged so the rest still run.
            for (int i = 0; i < commands.length() && isCurrent(); i++) {
                JSONObject command = commands.optJSONObject(i);
                if (command == null) {
                    continue;
                }
                try {
                    this.callback.onMessage(command);
                } catch (RuntimeException e) {
                    SdkLog.logErrorThrowable(TAG, "Command failed", e);
                }
            }
        }
    }
}
