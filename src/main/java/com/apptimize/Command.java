/*
 * Parses an "evaluate" command. fromJson reads the entries array, and each entry gets an optional
 * id and a required list of conditions parsed by Condition.fromJson. The result exposes the
 * entries as an unmodifiable list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed "evaluate" command from the dashboard.
 */
class Command {

    static final String ENTRIES = "entries";

    static final String ID = "id";

    static final String CONDITIONS = "conditions";

    private final List<CommandEntry> entries;

    Command(List<CommandEntry> entries) {
        this.entries = entries;
    }

    static Command fromJson(JSONObject json, SdkContext context) throws InvalidCommandException, JSONException {
        JSONArray array = json.getJSONArray(ENTRIES);
        List<CommandEntry> entries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // The id is optional; an entry without one keeps a null id.
            Long id = entry.has(ID) ? Long.valueOf(entry.getLong(ID)) : null;
            JSONArray conditionsJson = entry.optJSONArray(CONDITIONS);
            if (conditionsJson == null) {
                // A missing conditions array rejects the whole command; an empty array is accepted
                // and gives an entry with no conditions.
                throw new InvalidCommandException("Entry " + i + " has no conditions");
            }
            List<Condition> conditions = new ArrayList<>();
            for (int j = 0; j < conditionsJson.length(); j++) {
                conditions.add(Condition.fromJson(conditionsJson.getJSONObject(j), context));
            }
            entries.add(new CommandEntry(id, conditions));
        }
        // Unmodifiable, so callers of getEntries cannot change the parsed command.
        return new Command(Collections.unmodifiableList(entries));
    }

    List<CommandEntry> getEntries() {
        return this.entries;
    }
}
