/*
 * Joins the RecordDatabaseHelper implementation to the StoreHandle interface; the constructor
 * passes the context, database type and executor straight to the helper.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The record database of one type.
 */
final class StoreImpl extends RecordDatabaseHelper implements StoreHandle {

    StoreImpl(Context context, DatabaseType type, ThreadPoolExecutor executor) {
        super(context, type, executor);
    }
}
