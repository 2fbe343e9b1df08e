/*
 * Records arrive as builders. record posts an AddEntryTask to the handler's looper, and
 * addLocalLogicalEvent first flushes the builders parked in Owner's ParkedEntries, then the new
 * one; each is filtered by the whitelist and written through its EntryStore. upload posts to the
 * same looper, where uploadQueued sends every queued row, and processResponse deletes only the
 * rows whose ids the server accepted. Uploads do nothing until settingsReady is true, which this
 * class never sets itself. Only ParkedEntries synchronizes.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's records on its own thread, queues them in a local database and uploads the queue to the
 * server (POST of a JSON array; the server answers {"accepted": [ids]} and those rows are deleted).
 */
public class EntryManager {
    private static final String TAG = EntryManager.class.getSimpleName();
    // Wire protocol of the record upload.
    static final String CONTENT_TYPE = "application/json";
    static final String ACCEPTED_KEY = "accepted";

    final Owner owner;
    /**
     * Gate for uploadQueued; here only resetState writes it, back to false, so it must be set from
     * outside before anything is sent.
     */
    boolean settingsReady;
    final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<CountDownLatch>();

    private final StoreHandle database;
    private final Looper looper;
    private final Handler handler;
    private final String uploadUrl;
    /**
     * Null means every builder is recorded; otherwise only builders whose context is in the set
     * are recorded, and an empty set drops everything.
     */
    private Set<?> whitelist;

    public EntryManager(SdkContext env, StoreHandle database, Looper looper, String uploadUrl) {
        this.owner = new Owner(env);
        this.database = database;
        this.looper = looper;
        this.handler = new Handler(looper);
        this.uploadUrl = uploadUrl;
    }

    /** Runs a task (AddEntryTask, ApplyWhitelistTask, ...) on the manager's thread. */
    public void post(Task task) {
        // The handler runs posted tasks in order, one at a time, on the looper given at
        // construction.
        handler.post(task);
    }

    /** Records an event: the builder's record is queued in the database, on the manager's thread. */
    void record(AbstractBuilder<?, ?> builder) {
        // The anonymous EntryStore looks up database.getStore() at write time, not at posting
        // time.
        post(new AddEntryTask(this, builder, new EntryStore() {
            @Override
            public void addRecords(final List<StoredRecord> records) {
                SafeRunner.run(TAG, () -> database.getStore().addRecords(records));
            }
        }));
    }

    /** Uploads the queued records on the manager's thread. */
    public void upload() {
        // Posting instead of calling keeps network and database work off the caller's thread and
        // after entries already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploadQueued();
            }
        });
    }

    void enforceManagerThread() {
        // The looper comparison checks that the caller runs on the handler's thread, so
        // uploadQueued works only from tasks posted here.
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException(TAG);
        }
    }

    void addLocalLogicalEvent(AbstractBuilder<?, ?> builder, EntryStore target) {
        // Parked builders are written first, in parked order, each to its own target and through
        // the same whitelist check.
        List<Owner.Parked> parked = owner.store.drain();
        for (Owner.Parked entry : parked) {
            addRecord(entry.builder, entry.target);
        }
        addRecord(builder, target);
    }

    private void addRecord(AbstractBuilder<?, ?> builder, EntryStore target) {
        // A builder whose context is not whitelisted is dropped silently, before it is built.
        if (whitelist != null && !whitelist.contains(builder.getContext())) {
            return;
        }
        // build() must return a StoredRecord, otherwise this cast throws ClassCastException.
        StoredRecord record = (StoredRecord) builder.build();
        target.addRecords(Collections.singletonList(record));
    }

    void applyWhitelistTyped(Set<?> types) {
        whitelist = types;
    }

    void resetState() {
        whitelist = null;
        settingsReady = false;
        // Draining discards the parked builders, so they are never recorded; whitelist goes back
        // to null, which records everything.
        owner.store.drain();
    }

    private void uploadQueued() {
        enforceManagerThread();
        // While settings are not ready or not enabled, the queue stays in the database untouched.
        if (!settingsReady || !owner.env.getSettings().isEnabled()) {
            return;
        }
        List<JSONObject> records = database.getReader().readAll();
        // An empty queue returns before any connection is opened.
        if (records.isEmpty()) {
            return;
        }
        try {
            HttpURLConnection connection = new HttpClient().open(new URL(uploadUrl));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE);
            OutputStream out = connection.getOutputStream();
            try {
                // The body is a JSON array of every queued record in UTF-8; the stream closes in
                // finally even if writing fails.
                out.write(new JSONArray(records).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // The response is handled at once on this thread, with the same connection. An
            // IOException from opening or writing is only logged, and the rows stay queued.
            new ProcessPostResponseTask(this, records, connection).run();
        } catch (IOException e) {
            SdkLog.logWarningThrowable(TAG, uploadUrl, e);
        }
    }

    void processResponse(List<JSONObject> posted, HttpURLConnection connection) {
        try {
            // Any status but 200 logs the code and deletes nothing, so those records are sent
            // again on the next upload.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SdkLog.logWarning(TAG, uploadUrl + " " + connection.getResponseCode());
                return;
            }
            // The reply must be a JSON object with an "accepted" array of numeric ids; a missing
            // key, malformed text or a non-numeric id throws JSONException, which is logged, and
            // nothing is deleted.
            JSONArray accepted = new JSONObject(Utils.readText(connection.getInputStream())).getJSONArray(ACCEPTED_KEY);
            Set<Long> acceptedIds = new HashSet<Long>();
            for (int i = 0; i < accepted.length(); i++) {
                acceptedIds.add(accepted.getLong(i));
            }
            List<JSONObject> delivered = new ArrayList<JSONObject>();
            for (JSONObject record : posted) {
                // Example: posting ids 1, 2 and 3 with accepted [2, 3, 9] deletes rows 2 and 3; 9
                // matches no posted record, and 1 stays queued.
                if (acceptedIds.contains(StoredRecord.getId(record))) {
                    delivered.add(record);
                }
            }
            if (!delivered.isEmpty()) {
                database.getStore().deleteRecords(delivered);
            }
        } catch (IOException e) {
            SdkLog.logWarningThrowable(TAG, uploadUrl, e);
        } catch (JSONException e) {
            SdkLog.logWarningThrowable(TAG, uploadUrl, e);
        } finally {
            // The connection is disconnected on every path, including errors and non-200 replies.
            connection.disconnect();
        }
    }

    /** What the manager's tasks reach: the SDK's services and the entries parked while the SDK is off. */
    static final class Owner {
        final SdkContext env;
        final ParkedEntries store = new ParkedEntries();

        Owner(SdkContext env) {
            this.env = env;
        }

        static final class Parked {
            final String key;
            final AbstractBuilder<?, ?> builder;
            final EntryStore target;

            Parked(String key, AbstractBuilder<?, ?> builder, EntryStore target) {
                this.key = key;
                this.builder = builder;
                this.target = target;
            }
        }

        /** Entries added while the SDK was off; they are recorded with the next entry added while it is on. */
        static final class ParkedEntries {
            private final List<Parked> entries = new ArrayList<Parked>();

            synchronized void add(String key, AbstractBuilder<?, ?> builder, EntryStore target) {
                entries.add(new Parked(key, builder, target));
            }

            synchronized List<Parked> drain() {
                // Copying and clearing under one lock means each concurrent add lands in exactly
                // one batch.
                List<Parked> drained = new ArrayList<Parked>(entries);
                entries.clear();
                return drained;
            }
        }
    }
}
