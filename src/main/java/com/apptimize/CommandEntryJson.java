/*
 * JSON result of one entry: the constructor evaluates the entry's conditions against the context
 * and writes the id, whether all matched, and each condition with its value.
 */
package com.apptimize;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The evaluation result of one command entry, as sent to the dashboard.
 */
class CommandEntryJson extends JSONObject {

    static final String ID = "id";

    static final String MATCHED = "matched";

    static final String CONDITIONS = "conditions";

    final SyncController controller;

    CommandEntryJson(SyncController controller, Long id, CommandEntry entry, EvalContext evalContext) throws JSONException {
        this.controller = controller;
        Set<Condition> matching = Condition.filterMatching(entry.getConditions(), evalContext);
        put(ID, id.longValue());
        // An entry with no conditions counts as matched, since zero equals zero.
        put(MATCHED, matching.size() == entry.getConditions().size());
        put(CONDITIONS, Condition.toJsonArrayWithValue(entry.getConditions(), evalContext));
    }
}
