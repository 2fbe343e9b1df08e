/*
 * Passes each read straight to the RecordDatabaseHelper: count and latest first fetch the helper's
 * readable database and hand it over, while readAll leaves opening the database to the helper.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.List;

/**
 * Reads the record table of a RecordDatabaseHelper.
 */
final class RecordReaderImpl implements RecordReader {
    private final RecordDatabaseHelper helper;

    RecordReaderImpl(RecordDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public List<JSONObject> readAll() {
        return helper.readAllJson();
    }

    @Override
    public int count() {
        return helper.countRecords(helper.getReadableDatabase());
    }

    @Override
    public JSONObject latest() {
        return helper.readLatest(helper.getReadableDatabase());
    }
}
