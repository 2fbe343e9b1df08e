/*
 * Immutable record of one failed save: the store, the entry and the JSONException raised, held in
 * final fields with no logic of their own.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Event payload: a value of a PersistentStore could not be saved.
 */
final class SaveFailureReport {
    final PersistentStore store;
    final StoreEntry<?> entry;
    final JSONException error;

    SaveFailureReport(PersistentStore store, StoreEntry<?> entry, JSONException error) {
        this.store = store;
        this.entry = entry;
        this.error = error;
    }

}
