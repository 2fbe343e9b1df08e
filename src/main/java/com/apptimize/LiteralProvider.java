/*
 * An operand whose value is looked up by its key in the evaluation context's variables, and which
 * writes that same key back into JSON under KEY.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operand naming an attribute by its full (prefixed) key.
 */
class LiteralProvider extends ValueProvider {
    // the key Condition.fromJson reads for this operand (blank in its string table)
    private static final String KEY = "";

    private final String key;

    LiteralProvider(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object evaluate(EvalContext context) {
        return context.getVariables().get(key);
    }

    @Override
    public void applyTo(JSONObject json) throws JSONException {
        // Only the key is written, which is all evaluate needs to rebuild the value.
        json.put(KEY, key);
    }
}
