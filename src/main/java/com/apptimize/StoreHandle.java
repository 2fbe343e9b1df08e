/*
 * Adds getPreferences, which returns the same object as getStore.
 */
package com.apptimize;

/**
 * The handle of one local database, as handed out by RecordDatabaseHelper.getInstance.
 */
public interface StoreHandle extends StorageProvider {

    default StoreAccess getPreferences() {
        return getStore();
    }
}
