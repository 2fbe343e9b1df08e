/*
 * Deletes files in the UriCache directory whose names do not match the cache file name of any URI
 * in the given set.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends Task {
    final UriCache cache;
    final Set neededUris;

    CacheCleanupTask(UriCache uriCache, Set uris) {
        this.cache = uriCache;
        this.neededUris = uris;
    }

    @Override
    public void run() {
        boolean stopEarly = ImageLoader.stopEarly;
        Set<String> fileNames = new HashSet();
        for (URI uri : (Set<URI>) this.neededUris) {
            fileNames.add(this.cache.fileNameFor(uri));
            if (stopEarly) {
                break;
            }
        }
        // Disk writes are allowed on this thread only around the deletion loop. The previous
        // StrictMode policy is restored in finally, even if listing or deleting throws.
        StrictMode.ThreadPolicy oldMode = StrictMode.allowThreadDiskWrites();
        try {
            for (File file : UriCache.cacheDirOf(this.cache.context).listFiles()) {
                if (!fileNames.contains(file.getName())) {
                    file.delete();
                }
                if (stopEarly) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldMode);
        }
    }
}
