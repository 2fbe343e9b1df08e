/*
 * EntryManager hands it one-record lists built with Collections.singletonList.
 */
package com.apptimize;

import java.util.List;

/**
 * Where EntryManager puts the records it builds: the record queue of a local database.
 */
public interface EntryStore {

    void addRecords(List<StoredRecord> records);
}
