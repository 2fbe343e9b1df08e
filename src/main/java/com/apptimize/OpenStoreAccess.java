/*
 * Each reader or writer opens its own SQLite transaction on the helper's database. The caller
 * marks success with finish or commit and then calls close, which ends the transaction; a close
 * without that mark rolls the changes back. Record batches skip this scheme and go straight to the
 * writable database.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.List;

/**
 * Access to a record database that exists: every reader and writer is one transaction.
 */
class OpenStoreAccess implements StoreAccess {
    final RecordDatabaseHelper helper;

    OpenStoreAccess(RecordDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public StoreReader openReader() {
        final SQLiteDatabase db = helper.getReadableDatabase();
        // The transaction lasts from here until close, so every get reads one consistent state.
        db.beginTransaction();
        return new StoreReader() {
            @Override
            public String get(String key) {
                return helper.readValue(db, key);
            }

            @Override
            public void finish() {
                // A read transaction is still marked successful, so endTransaction in close ends
                // it normally.
                db.setTransactionSuccessful();
            }

            @Override
            public void close() {
                db.endTransaction();
            }
        };
    }

    @Override
    public StoreWriter openWriter() {
        final SQLiteDatabase db = helper.openWritable();
        db.beginTransaction();
        return new StoreWriter() {
            @Override
            public void put(String key, String value) {
                // Delete then insert keeps one row per key, and both steps fall inside the
                // writer's open transaction.
                helper.deleteKey(db, key);
                helper.insertPair(db, key, value);
            }

            @Override
            public void remove(String key) {
                helper.deleteKey(db, key);
            }

            @Override
            public void commit() {
                // Must come before close; changes are kept only if commit ran first.
                db.setTransactionSuccessful();
            }

            @Override
            public void close() {
                db.endTransaction();
            }
        };
    }

    @Override
    public void addRecords(List<StoredRecord> records) {
        // Runs outside any reader or writer transaction.
        helper.insertRecords(helper.openWritable(), records);
    }

    @Override
    public void deleteRecords(List<JSONObject> records) {
        helper.deleteRecords(helper.openWritable(), records);
    }
}
