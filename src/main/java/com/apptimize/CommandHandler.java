/*
 * Visual-editor side of the dashboard commands: a refresh plus one method per command kind, each
 * taking the command's JSON.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The visual editor side of the dashboard commands.
 */
public interface CommandHandler {

    void refresh();

    void handlePreview(JSONObject command);

    void handleUpdate(JSONObject command);

    void handleHighlight(JSONObject command);

    void handleCapture(JSONObject command);

    void handleChanges(JSONObject command);

    void handleClear(JSONObject command);
}
