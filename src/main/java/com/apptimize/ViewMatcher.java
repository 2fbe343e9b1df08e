/*
 * Builds the JSON matcher for one view from its class name, index and name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON matcher of a view: its class, index and name. */
class ViewMatcher extends JSONObject {
    ViewMatcher(Class viewClass, Integer index, String name) {
        try {
            put("class", viewClass.getName());
            // A null index is stored as JSON null, while a null name drops the "name" key, as
            // org.json does for null values.
            put("index", index == null ? JSONObject.NULL : index);
            put("name", name);
        } catch (JSONException e) {
            throw new DataException(e);
        }
    }
}
