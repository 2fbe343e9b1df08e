/*
 * Base for condition operands: subclasses write their key into a condition's JSON and evaluate
 * against an EvalContext, while version matching stays off and diagnostics do nothing unless
 * overridden.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operand of a condition: resolves a value from the evaluation context.
 */
abstract class ValueProvider {
    /**
     * The marker argument is ignored.
     */
    protected ValueProvider(EmptyMarker marker) {
    }

    /** Writes the operand's key into the condition JSON. */
    public abstract void applyTo(JSONObject json) throws JSONException;

    public abstract Object evaluate(EvalContext context);

    /** Whether string values of this operand are compared as versions. */
    public boolean matches(EvalContext context) {
        return false;
    }

    public void logDiagnostics() {
    }

    /** Called when the operand resolved to null. */
    public void reset() {
        // By default reset only runs logDiagnostics, which is empty here.
        logDiagnostics();
    }
}
