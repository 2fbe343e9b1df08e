/*
 * Lets a caller learn when the marker was last left, because the date is the file's modification
 * time. When no file exists, the result reference is left untouched.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Consumes a marker file of the app's files: hands out its date and text as a MarkerFile (null when there is
 * no such file) and deletes it; when opened for writing, leaves a fresh marker dated now in its place.
 */
final class OpenStoreTask implements Runnable {
    private final Context context;
    private final String fileName;
    private final AtomicReference<Object> result;
    private final boolean forWrite;

    OpenStoreTask(Context context, String fileName, AtomicReference<Object> result, boolean forWrite) {
        this.context = context;
        this.fileName = fileName;
        this.result = result;
        this.forWrite = forWrite;
    }

    @Override
    public void run() {
        File file = StorageUtils.getFile(context, fileName);
        try {
            if (file.isFile()) {
                // A marker left by an earlier forWrite run carries the time it was created, so the
                // date shows when that run happened.
                result.set(new MarkerFile(new Date(file.lastModified()), Utils.readText(new FileInputStream(file))));
                file.delete();
            }
            if (forWrite) {
                // Gives an empty file whose modification time is now; if the old file could not be
                // deleted, createNewFile returns false and the old file stays.
                file.createNewFile();
            }
        } catch (IOException e) {
            SdkLog.logWarningThrowable(StorageUtils.LOG_TAG, fileName, e);
        }
    }
}
