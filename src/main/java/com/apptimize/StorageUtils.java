package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils
{
    public static final String LOG_TAG;
    
    public static File getFilesDirUnchecked(final Context context) {
        final StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
    }
    
    public static File getFile(final Context context, final String s) {
        return new File(getFilesDirUnchecked(context), s);
    }
    
    public static CachedConfig openStore(final Context context, final SdkContext context2, final String s) {
        return openStoreInternal(context, context2, s, false);
    }
    
    public static CachedConfig openStoreForWrite(final Context context, final SdkContext context2, final String s) {
        return openStoreInternal(context, context2, s, true);
    }
    
    private static CachedConfig openStoreInternal(final Context context, final SdkContext context2, final String s, final boolean forWrite) {
        final AtomicReference<Object> atomicReference = new AtomicReference<Object>(null);
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            context2.getTaskRunner().runTask(new OpenStoreTask(context, s, atomicReference, forWrite));
            return (CachedConfig)atomicReference.get();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
    
    static {
        LOG_TAG = StorageUtils.class.getSimpleName();
    }
}
