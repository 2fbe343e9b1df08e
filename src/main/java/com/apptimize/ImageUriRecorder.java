/*
 * Records every URI passed to recordUri in a synchronized list and answers each one with the same
 * 1x1 alpha-only placeholder drawable. Callers read a copy of the list with getUris and empty it
 * with clearUris, while the drawable-setting and URI-lookup methods of ValueConfig throw
 * UnsupportedOperationException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class ImageUriRecorder implements ValueConfig {
    private List<URI> uris;

    final ImageLoader imageLoader;
    private Bitmap bitmap;
    private BitmapDrawable drawable;

    ImageUriRecorder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        uris = new ArrayList<URI>();

        // a single placeholder drawable is returned for every recorded URI
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources delegates to imageLoader, so imageLoader has to be assigned first, as it is
        // above.
        drawable = new BitmapDrawable(getResources(), bitmap);
    }

    public synchronized void clearUris() {
        uris.clear();
    }

    public synchronized List<URI> getUris() {
        // Returns a copy so callers can iterate while other threads keep recording.
        return new ArrayList<URI>(uris);
    }

    @Override
    public void setDrawable(Drawable image) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI getDrawableUri(Drawable image) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable recordUri(URI uri) {
        uris.add(uri);
        return drawable;
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }
}
