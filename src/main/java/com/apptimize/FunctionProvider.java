/*
 * Condition operand whose value is looked up by its function name in the evaluation context's
 * session state. It is written back to JSON as that same name under KEY.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operand naming a value computed for the current session.
 */
class FunctionProvider extends ValueProvider {
    // the key Condition.fromJson reads for this operand (blank in its string table)
    private static final String KEY = "";

    private final String function;

    FunctionProvider(String function) {
        super(null);
        this.function = function;
    }

    @Override
    public Object evaluate(EvalContext context) {
        return context.getSessionState().get(function);
    }

    @Override
    public void applyTo(JSONObject json) throws JSONException {
        json.put(KEY, function);
    }
}
