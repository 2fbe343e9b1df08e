/*
 * Forwards the URI, bitmap and request id of a finished download unchanged to the ImageLoader
 * given at construction.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands a downloaded image back to the loader. */
class DownloadCallback {
    final ImageLoader imageLoader;

    DownloadCallback(ImageLoader imageLoader, EmptyMarker marker) {
        this.imageLoader = imageLoader;
    }

    void onLoaded(URI uri, Bitmap bitmap, int requestId) {
        imageLoader.onBitmapLoaded(uri, bitmap, requestId);
    }
}
