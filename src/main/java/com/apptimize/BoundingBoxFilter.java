/*
 * Compares every pixel of a bitmap with its top-left pixel and returns the smallest rectangle
 * holding all pixels that differ, or null.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Finds the box around the pixels that differ from the corner (background) pixel. */
class BoundingBoxFilter {
    Rect findBoundingBox(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap with zero width or zero height has no pixels, so it gets no box.
        if (width == 0 || height == 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int background = pixels[0];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != background) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Right still at -1 means every pixel matched the background, so there is no box.
        if (right < 0) {
            return null;
        }
        // Right and bottom are exclusive in Rect: a single odd pixel at x=1, y=2 gives Rect(1, 2,
        // 2, 3).
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
