/*
 * Downscales a bitmap so its longer side is about 700 pixels and JPEG-encodes it, either whole or
 * cropped to the box a BoundingBoxFilter finds. Both public methods share computeScale and
 * scaleBitmap, then pass the result to buildResult, which stores the scale, the crop rectangle and
 * a full-frame flag next to the encoded bytes.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    private BoundingBoxFilter mBoundingBoxFilter = new BoundingBoxFilter();

    /**
     * Ratio that brings the longer side to 700; e.g. a 1400x1050 bitmap gives 0.5, while a bitmap
     * under 700 on both sides gets a scale above 1 and is enlarged.
     */
    private double computeScale( Bitmap srcImage )
    {
        final double maxDimension = 700;
        return maxDimension / Math.max( srcImage.getWidth(), srcImage.getHeight() );
    }

    private Bitmap scaleBitmap( Bitmap srcImage, double scale )
    {
        // Adding 0.5 before the int cast rounds to nearest: 1050 * 0.5 = 525 stays 525, while 333
        // * 0.5 = 166.5 becomes 167.
        int h = (int) ( srcImage.getHeight() * scale + 0.5 );
        int w = (int) ( srcImage.getWidth() * scale + 0.5 );

        return Bitmap.createScaledBitmap( srcImage, w, h, true );
    }

    private CompressedImage buildResult( Bitmap image, double scale, Rect cropRect, boolean fullFrame, int compressionLevel )
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress( Bitmap.CompressFormat.JPEG, compressionLevel, out );

        CompressedImage result = new CompressedImage( this );
        result.data = out;
        result.cropRect = cropRect;
        result.scale = scale;
        result.fullFrame = fullFrame;

        return result;
    }

    public CompressedImage compressBitmap( Bitmap srcImage, boolean highCompressionLevel )
    {
        boolean countEnabled = CompressedImage.countEnabled;
        double scale = computeScale( srcImage );
        // JPEG quality passed to Bitmap.compress: 30 for high compression, 80 otherwise.
        int compressionLevel = highCompressionLevel ? 30 : 80;

        Bitmap bitmap = scaleBitmap( srcImage, scale );

        // The crop rectangle spans the whole scaled bitmap, matching the fullFrame flag of true.
        Rect bbox = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() );
        CompressedImage result = buildResult( bitmap, scale, bbox, true, compressionLevel );

        if( countEnabled ) { Task.count++; }
        return result;
    }

    public CompressedImage cropToContent( Bitmap srcImage )
    {
        double scale = computeScale( srcImage );

        Bitmap bitmap = scaleBitmap( srcImage, scale );

        // The box is searched on the scaled bitmap, so its coordinates are in scaled space; a null
        // box yields a null result.
        Rect bbox = mBoundingBoxFilter.findBoundingBox( bitmap );
        if ( bbox == null ) return null;

        srcImage = cropBitmap( bitmap, bbox );

        return buildResult( srcImage, scale, bbox, false, 80 );
    }

    private Bitmap cropBitmap( Bitmap srcImage, Rect bbox )
    {
        // Width and height are derived from the rectangle's edges; Bitmap.createBitmap throws if
        // the box reaches past the bitmap.
        return Bitmap.createBitmap( srcImage, bbox.left, bbox.top, bbox.right - bbox.left, bbox.bottom - bbox.top );
    }
}
