/*
 * handle receives each metadata response and may throw JSONException on it; isDone reports whether
 * the handler has finished.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes metadata responses before they are applied; when it is done, the download cycle ends there.
 */
interface ResponseHandler {

    void handle(JSONObject response) throws JSONException;

    boolean isDone();
}
