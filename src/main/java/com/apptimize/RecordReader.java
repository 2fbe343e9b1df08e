/*
 * Read side of a record queue: all records as JSON, their count, and the most recent one.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.List;

/**
 * Reads the queued records of a database.
 */
public interface RecordReader {

    List<JSONObject> readAll();

    int count();

    JSONObject latest();
}
