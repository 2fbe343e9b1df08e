/*
 * Operand for a remote key: it looks up the key's URL template in the store, builds the concrete
 * URL from the context's variables and index, and returns what the session state holds for that
 * URL. It is written to JSON as the key name under KEY.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operand naming a remote key: its value is the content fetched from the key's URL.
 */
class KeyProvider extends ValueProvider {
    // the key Condition.fromJson reads for this operand (blank in its string table)
    private static final String KEY = "";

    private final String keyName;

    KeyProvider(String keyName) {
        super(null);
        this.keyName = keyName;
    }

    static String getKeyName(KeyProvider provider) {
        return provider.keyName;
    }

    @Override
    public Object evaluate(EvalContext context) {
        Object template = context.getStore().getValues().get(keyName);
        // An unknown key gives null without touching the session state.
        if (template == null) {
            return null;
        }
        // The stored template must be a String; any other type throws ClassCastException.
        String url = Condition.buildUrl((String) template, context.getVariables(), context.getIndex());
        return context.getSessionState().get(url);
    }

    @Override
    public void applyTo(JSONObject json) throws JSONException {
        json.put(KEY, keyName);
    }
}
