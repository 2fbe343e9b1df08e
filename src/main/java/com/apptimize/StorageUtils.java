/*
 * Lets file-system access run on a thread whose StrictMode policy forbids disk I/O. Each call
 * relaxes that thread's policy, does the work, and restores the previous policy in a finally
 * block, even when an exception is thrown. Opening a store goes through an OpenStoreTask run by
 * the SDK task runner, and the task passes its MarkerFile back through an AtomicReference.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils
{
    public static final String LOG_TAG;
    
    public static File getFilesDirUnchecked(final Context context) {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
    
    public static File getFile(final Context context, final String fileName) {
        return new File(getFilesDirUnchecked(context), fileName);
    }
    
    public static MarkerFile openStore(final Context context, final SdkContext sdkContext, final String fileName) {
        return openStoreInternal(context, sdkContext, fileName, false);
    }
    
    public static MarkerFile openStoreForWrite(final Context context, final SdkContext sdkContext, final String fileName) {
        return openStoreInternal(context, sdkContext, fileName, true);
    }
    
    private static MarkerFile openStoreInternal(final Context context, final SdkContext sdkContext, final String fileName, final boolean forWrite) {
        final AtomicReference<Object> result = new AtomicReference<Object>(null);
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            sdkContext.getTaskRunner().runTask(new OpenStoreTask(context, fileName, result, forWrite));
            // The reference is read as soon as runTask returns, so a result not set by then comes
            // back as null.
            return (MarkerFile)result.get();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
    
    static {
        LOG_TAG = StorageUtils.class.getSimpleName();
    }
}
