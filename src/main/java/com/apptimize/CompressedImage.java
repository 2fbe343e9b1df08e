/*
 * Holds the output of one screenshot compression: the encoded bytes, the crop of the source, the
 * scale, whether it covers the full frame, and the compressor used.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** A compressed screenshot: the JPEG bytes, the region of the source and the scale applied. */
class CompressedImage {
    static boolean countEnabled;

    final BitmapCompressor compressor;
    ByteArrayOutputStream data;
    Rect cropRect;
    double scale;
    boolean fullFrame;

    CompressedImage(BitmapCompressor compressor) {
        this.compressor = compressor;
    }
}
