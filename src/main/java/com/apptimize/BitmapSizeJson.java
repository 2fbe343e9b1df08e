/*
 * A JSON object holding a bitmap drawable's intrinsic size, filled in once at construction. It
 * also keeps the drawable and the DrawableSerializer it was made for, so other code can reach them
 * from the JSON value.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapSizeJson extends JSONObject {
    private static final String[] STRINGS;

    final BitmapDrawable bmp;
    final DrawableSerializer owner;

    /**
     * Width goes under STRINGS[1] and height under STRINGS[0]. Drawable reports -1 for a dimension
     * that has no intrinsic size, so the stored numbers can be negative.
     */
    BitmapSizeJson(DrawableSerializer user, BitmapDrawable db) throws JSONException {
        bmp = db;
        owner = user;
        put(STRINGS[1], db.getIntrinsicWidth());
        put(STRINGS[0], db.getIntrinsicHeight());
    }

    static {
        String[] encodedStrings = {"", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] chars = encodedStrings[index].toCharArray();
            int charIndex = 0;
            // XOR each character with a repeating five-value key
            while (charIndex < chars.length) {
                int key;
                switch (charIndex % 5) {
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            }
            decodedStrings[index] = new String(chars).intern();
        }
        STRINGS = decodedStrings;
    }
}
