/*
 * Declares keyed reads, plus finish and close calls that end the reader's use.
 */
package com.apptimize;

/**
 * Reads values of the key/value table inside one transaction.
 */
public interface StoreReader {

    String get(String key);

    void finish();

    void close();
}
