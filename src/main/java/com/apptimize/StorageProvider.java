/*
 * Exposes a database's key/value store and record reader, and lets the caller recreate the
 * database.
 */
package com.apptimize;

/**
 * A local database: its key/value store and its record queue.
 */
public interface StorageProvider {

    void recreate();

    StoreAccess getStore();

    RecordReader getReader();
}
