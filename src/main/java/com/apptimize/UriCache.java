/*
 * Loads images by URI on an executor. It checks for a file in the images directory of the app's
 * cache before downloading. Downloaded bytes are saved there, and the decoded bitmap goes to the
 * DownloadCallback with its request id. File names come from a SHA-1 of the URI text, so the same
 * URI always maps to the same file.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;

/** Downloads images into files in the app's cache directory and decodes them. */
class UriCache {
    private static final String TAG = UriCache.class.getSimpleName();
    static final String DIR_NAME = "images";

    final DownloadCallback callback;
    final Context context;
    final ExecutorService executor;
    final ConnectionFactory connectionFactory;
    final ImageCache diskCache;

    UriCache(DownloadCallback callback, Context context, ExecutorService executor, ConnectionFactory connectionFactory, ImageCache diskCache) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.connectionFactory = connectionFactory;
        this.diskCache = diskCache;
    }

    static File cacheDirOf(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        // Called on every lookup; mkdirs does nothing when the directory already exists, and its
        // result is ignored.
        dir.mkdirs();
        return dir;
    }

    /** The cache file name of a URI: the hex SHA-1 of its text. */
    String fileNameFor(URI uri) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two lowercase hex digits and prints a negative byte such
                // as -1 as ff, giving a 40-character name.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    void load(URI uri, int requestId) {
        // The work runs on the executor, so load returns at once.
        executor.submit(new UriLoadTask(this, uri, requestId));
    }

    /** The image from the cached file, or from the network (then cached); reported to the callback. */
    void loadUri(URI uri, int requestId) {
        Bitmap bitmap = getCachedBitmap(uri);
        // A missing file, or one that BitmapFactory cannot decode, leads to a fresh download that
        // overwrites it.
        if (bitmap == null) {
            try {
                byte[] bytes = download(uri);
                File file = new File(cacheDirOf(context), fileNameFor(uri));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                // Decodes the downloaded bytes, not the file just written; bytes that are not an
                // image give null, which is still passed to the callback.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                SdkLog.logWarningForcedThrowable(TAG, uri.toString(), e);
                // When the download or the file write fails, no callback is made for this request.
                return;
            }
        }
        callback.onLoaded(uri, bitmap, requestId);
    }

    private byte[] download(URI uri) throws IOException {
        HttpURLConnection connection = connectionFactory.open(uri.toURL());
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status but 200 fails the load, with the status and URI in the message.
                throw new IOException(status + " " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory, read 8 KB at a time until read returns -1.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    Bitmap getCachedBitmap(URI uri) {
        File file = new File(cacheDirOf(context), fileNameFor(uri));
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Deletes the cached files of URIs no longer in use. */
    void flush() {
        // The cleanup runs on the calling thread, with diskCache.usedUris() as the URIs still in
        // use.
        new CacheCleanupTask(this, diskCache.usedUris()).run();
    }
}
