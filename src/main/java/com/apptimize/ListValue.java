/*
 * Value node holding a list whose element type is named by the node's type field. fromJson reads
 * each array entry with the getter for that type and keeps JSON nulls as null elements. If it
 * meets a type it does not support, it logs a forced debug message and returns an InvalidNode
 * instead. When the key checked by isNull is null or absent, the node is built with a null list,
 * and writeJson writes that back as JSON null rather than an array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Node whose value is a list of strings, integers, doubles or booleans.
 */
public class ListValue extends ValueNode {

    private final List<Object> values;

    public ListValue(final String id, final String type,
                     final List<Object> values,
                     final boolean excludePersistentStorage,
                     final NodeOrigin origin,
                     final NodeStatus status) {
        super(id, type, excludePersistentStorage, origin, status);
        this.values = values;
    }

    static BaseNode fromJson(final JSONObject node,
                             final NodeOrigin origin,
                             final NodeStatus status) throws JSONException {
        final String type = node.getString(strings[9]);

        List<Object> list = null;
        if (!node.isNull(strings[4])) {
            final JSONArray arr = node.getJSONArray(strings[3]);

            // An empty array gives an empty list, which is distinct from the null list above.
            list = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                // Null entries are accepted for every type, so an array holding only nulls never
                // reaches the unsupported-type branch.
                if (arr.isNull(i)) {
                    list.add(null);
                } else if (strings[13].equals(type)) {
                    list.add(arr.getString(i));
                } else if (strings[10].equals(type)) {
                    list.add(arr.getInt(i));
                } else if (strings[8].equals(type)) {
                    list.add(arr.getDouble(i));
                } else if (strings[7].equals(type)) {
                    list.add(arr.getBoolean(i));
                } else {
                    SdkLog.logDebugForced(BaseNode.TAG, strings[14] + node.getString(strings[2]) + strings[6] + type + strings[12]);
                    // The unsupported type is caught at the first non-null entry, and the partly
                    // built list is dropped.
                    return new InvalidNode(node, null);
                }
            }
        }

        // The constructor stores this list reference itself, so getValues hands out the same
        // mutable list.
        return new ListValue(node.getString(strings[11]), type,
                list,
                node.optBoolean(strings[5]),
                origin, status);
    }

    @Override
    public List<Object> getValues() {
        return values;
    }

    @Override
    protected void writeJson(JSONObject result) throws JSONException {
        super.writeJson(result);
        if (values != null) {
            result.put(strings[0], new JSONArray(values));
        } else {
            result.put(strings[1], JSONObject.NULL);
        }
    }

    @Override
    public String getType() {
        // Reports a fixed type string from the table, not the element type passed to the
        // constructor.
        return strings[15];
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String encoded) {
        final int[] key = {30, 64, 20, 92, 107};
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        return new String(chars).intern();
    }
}
