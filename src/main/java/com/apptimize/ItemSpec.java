/*
 * Immutable pair of ids, written to JSON under firstId and secondId.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pair of ids inside a summary record; -1 marks a missing id.
 */
class ItemSpec {
    static final String FIRST_ID = "firstId";
    static final String SECOND_ID = "secondId";

    private final long firstId;
    private final long secondId;

    /**
     * No check is made; e.g. (7, -1) is written as {"firstId":7,"secondId":-1}, with -1 standing
     * for the absent second id.
     */
    ItemSpec(long firstId, long secondId) {
        this.firstId = firstId;
        this.secondId = secondId;
    }

    long getFirstId() {
        return firstId;
    }

    long getSecondId() {
        return secondId;
    }

    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(FIRST_ID, firstId);
        object.put(SECOND_ID, secondId);
        return object;
    }
}
