/*
 * Links images to URIs for the codecs: a drawable can be obtained for a URI and a URI looked up
 * for a drawable, with resources exposed alongside.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

/** Maps images between their URIs and the drawables loaded for them. */
public interface ValueConfig {
    void setDrawable(Drawable drawable);

    URI getDrawableUri(Drawable drawable);

    Drawable recordUri(URI uri);

    Resources getResources();
}
