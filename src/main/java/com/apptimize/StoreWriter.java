/*
 * Declares put and remove by key, with commit and close to end the write transaction.
 */
package com.apptimize;

/**
 * Writes values of the key/value table inside one transaction.
 */
public interface StoreWriter {

    void put(String key, String value);

    void remove(String key);

    void commit();

    void close();
}
