/*
 * Decodes Base64 text into bytes and turns the decoder's IllegalArgumentException on bad input
 * into an IOException, so callers handle a single failure type.
 */
package com.apptimize;

import android.util.Base64;

import java.io.IOException;

/** Base64 payloads of data URIs. */
class DataCodec {
    static byte[] decode(String base64) throws IOException {
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
