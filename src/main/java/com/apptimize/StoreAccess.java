/*
 * Adds per-transaction reader and writer factories and bulk record deletion to an EntryStore.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.List;

/**
 * Access to a database's key/value table and record queue.
 */
public interface StoreAccess extends EntryStore {

    StoreReader openReader();

    StoreWriter openWriter();

    void deleteRecords(List<JSONObject> records);
}
