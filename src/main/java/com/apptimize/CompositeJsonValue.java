/*
 * A JsonValue whose serialized form nests the serialized forms of named child values. serialize
 * first builds the base object through the superclass. It then serializes each child with the same
 * argument into a separate object keyed by child name, and attaches that object to the base.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompositeJsonValue extends JsonValue<JSONObject> {
    private static final String[] STRINGS;

    private Map<String, JsonValue<?>> childValues = new HashMap<String, JsonValue<?>>();

    /**
     * The map is copied, so entries later added to or removed from the caller's map do not change
     * the children; the child values themselves are shared, not copied.
     */
    CompositeJsonValue(Map<String, JsonValue<?>> childValues) {
        super(STRINGS[1], JSONObject.class);
        this.childValues = new HashMap<String, JsonValue<?>>(childValues);
    }

    @Override
    protected JSONObject serialize(String as) throws JSONException {
        // The mode is read once before any child is written, so the whole loop sees one value.
        // When it is nonzero, the loop stops after the first child and increments Task.counter.
        int mode = JsonValue.mode;
        JSONObject res = super.serialize(as);

        JSONObject values = new JSONObject();
        for (Map.Entry<String, JsonValue<?>> entry : childValues.entrySet()) {
            values.put(entry.getKey(), entry.getValue().serialize(as));
            if (mode != 0) {
                Task.counter++;
                break;
            }
        }
        res.put(STRINGS[0], values);
        return res;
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
                        key = 3;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 9;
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
