/*
 * Tracks the set of image URIs in use, under this object's monitor, and writes downloaded bytes to
 * the file the URI cache names for each URI. put marks the URI used even when its write fails.
 * flush hands the pruning of files to a UriCacheFlushTask on the loader's executor.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/** The disk side of the image loader: which URIs are in use, and writing their bytes. */
class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();
    final ImageLoader imageLoader;
    private final Set<URI> used = new HashSet<>();

    ImageCache(ImageLoader imageLoader, EmptyMarker marker) {
        this.imageLoader = imageLoader;
    }

    synchronized void markUsed(URI uri) {
        used.add(uri);
    }

    synchronized Set<URI> usedUris() {
        // Returns a copy, so a caller can iterate it while other threads keep marking URIs.
        return new HashSet<>(used);
    }

    /** Writes the bytes of an image into the disk cache. */
    void put(URI uri, byte[] bytes) {
        UriCache cache = imageLoader.loader;
        // The file goes in the URI cache's directory under the name fileNameFor gives, and an
        // existing file of that name is overwritten.
        File file = new File(UriCache.cacheDirOf(cache.context), cache.fileNameFor(uri));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            // A failed write is logged with the file path and is not rethrown.
            SdkLog.logWarningForcedThrowable(TAG, file.getPath(), e);
        }
        markUsed(uri);
    }

    /** Drops, on the loader's executor, the cached files of the URIs no longer in use. */
    void flush() {
        imageLoader.loader.executor.submit(new UriCacheFlushTask(imageLoader.loader));
    }
}
