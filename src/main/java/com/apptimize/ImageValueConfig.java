/*
 * Answers image lookups from the ImageLoader's two maps, drawable to URI and URI to drawable,
 * reading each under the loader's monitor. It also marks a drawable's URI as used in the disk
 * cache.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

/** Serves the images the loader has loaded. */
class ImageValueConfig implements ValueConfig {
    final ImageLoader imageLoader;

    ImageValueConfig(ImageLoader imageLoader, EmptyMarker marker) {
        this.imageLoader = imageLoader;
    }

    /** Keeps the cached file of a drawable in use. */
    @Override
    public void setDrawable(Drawable drawable) {
        // A drawable with no recorded URI is left alone.
        URI uri = getDrawableUri(drawable);
        if (uri != null) {
            imageLoader.diskCache.markUsed(uri);
        }
    }

    @Override
    public URI getDrawableUri(Drawable drawable) {
        // Reads under the loader's own monitor, the same lock ImageValueConfig uses for both maps.
        synchronized (imageLoader) {
            return imageLoader.uriByDrawable.get(drawable);
        }
    }

    @Override
    public Drawable recordUri(URI uri) {
        synchronized (imageLoader) {
            return imageLoader.drawables.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }
}
