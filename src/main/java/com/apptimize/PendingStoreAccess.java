/*
 * Store access for a database whose file is not yet created: its reader has nothing to read, and
 * its finish and close have nothing to release; every other operation comes from OpenStoreAccess.
 */
package com.apptimize;

/**
 * Access to a record database whose file is still being created: nothing has been stored yet, so reads find
 * nothing; writes open (and so create) the database at once.
 */
final class PendingStoreAccess extends OpenStoreAccess {

    PendingStoreAccess(RecordDatabaseHelper helper) {
        super(helper);
    }

    @Override
    public StoreReader openReader() {
        return new StoreReader() {
            @Override
            public String get(String key) {
                // Null stands for an absent key for every key asked, since nothing has been stored
                // yet.
                return null;
            }

            @Override
            public void finish() {
            }

            @Override
            public void close() {
            }
        };
    }
}
