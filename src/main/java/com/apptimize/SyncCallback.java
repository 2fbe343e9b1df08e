package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface SyncCallback
{
    void onStart();

    void onFinish();

    void onComplete();

    void onCancel();

    /**
     * @param reason the error message
     */
    void onError(final String reason);

    /**
     * @param request         the request being sent
     * @param serverConstants the server endpoints
     */
    void onRequest(final AbstractBuilder<?, ?> request, final ServerConstants serverConstants);

    /**
     * @param response   the response tokens received
     * @param connection the raw internet connection
     */
    void onResponse(final List<JSONObject> response, final HttpURLConnection connection);

    void onSetChanged(Set<ViewFilter> filters);

    boolean isDone();
}
