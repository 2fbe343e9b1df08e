/*
 * Parses a JSON object into an immutable set of three values: an Element list, a name and a title.
 * toJson turns it back into JSON through ConfigPayloadJson. The JSON keys come from the strings
 * table that the static block fills, and that block runs at class initialization, before fromJson
 * can be called.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload
{
    public final List<Element> items;
    public final String name;
    public final String title;
    static final String[] strings;
    
    public static ConfigPayload fromJson(final JSONObject jsonObject) throws JSONException {
        // Index 2 supplies the name and index 1 the title, matching the constructor's argument
        // order; a missing key or a wrong type throws JSONException.
        return new ConfigPayload(Element.listFromJson(jsonObject.getJSONArray(ConfigPayload.strings[0])), jsonObject.getString(ConfigPayload.strings[2]), jsonObject.getString(ConfigPayload.strings[1]));
    }
    
    private ConfigPayload(final List<Element> list, final String name, final String title) {
        // Callers get a read-only view, so items can't be changed through this object.
        this.items = Collections.unmodifiableList(list);
        this.name = name;
        this.title = title;
    }
    
    public JSONObject toJson() {
        return new ConfigPayloadJson(this);
    }
    
    static {
        // Decode the XOR-obfuscated string table.
        final String[] array = { "", "", "" };
        final int[] key = { 17, 59, 67, 115, 29 };
        // Each character is XORed with key[k % 5], so the key repeats every five characters, and
        // each result is interned.
        for (int i = 0; i < array.length; i++) {
            final char[] chars = array[i].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char)(chars[k] ^ key[k % 5]);
            }
            array[i] = new String(chars).intern();
        }
        strings = array;
    }
}
