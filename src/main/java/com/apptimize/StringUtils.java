/*
 * Parses text with JSONTokener.nextValue and passes the result through Json.unwrap.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONTokener;

/** Parses a string as a JSON value; a string that is not JSON stays a string. */
class StringUtils {
    static Object parse(String text) {
        try {
            return Json.unwrap(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            // Text the tokener rejects comes back as the same String object that was passed in.
            return text;
        }
    }
}
