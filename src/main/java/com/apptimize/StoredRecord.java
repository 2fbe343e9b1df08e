/*
 * Base for records queued in the database. Each record gets a process-unique id from a shared
 * counter when built. toJson lets the subclass write its fields before adding the type and id
 * keys.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record queued in the local database until it is uploaded; its id is the row's key.
 */
abstract class StoredRecord {
    static boolean singlePass;
    static boolean skip;

    // Key of the row id inside the record's JSON (wire protocol, record upload).
    static final String ID_KEY = "id";
    // Key of the record's kind inside its JSON.
    static final String TYPE_KEY = "type";

    /**
     * Seeded with the clock at class load; incrementAndGet gives each record a distinct id on any
     * thread, e.g. a seed of 1000 yields 1001, then 1002.
     */
    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    final long id;
    private final BuilderContext context;

    protected StoredRecord(AbstractBuilder<?, ?> builder) {
        this.id = nextId.incrementAndGet();
        this.context = builder.getContext();
    }

    protected abstract void writeTo(JSONObject object) throws JSONException;

    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // The subclass writes first, so the type and id put afterwards replace any values it
        // stored under those keys.
        writeTo(object);
        // A builder without a context leaves the record with no type key.
        if (context != null) {
            object.put(TYPE_KEY, context.toString());
        }
        object.put(ID_KEY, id);
        return object;
    }

    static long getId(JSONObject object) throws JSONException {
        // Throws JSONException when the id is missing or cannot be read as a long.
        return object.getLong(ID_KEY);
    }
}
