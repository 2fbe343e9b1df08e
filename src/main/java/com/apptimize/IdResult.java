/*
 * Stored record that copies the builder's ids and items into its own collections when it is built,
 * then writes them into the record JSON as an array of ids and an array of ItemSpec objects.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record of ids with their items.
 */
class IdResult extends StoredRecord {

    static final String IDS = "ids";

    static final String ITEMS = "items";

    private final Set<Long> ids;

    private final List<ItemSpec> items;

    IdResult(IdListBuilder<?> builder) {
        super(builder);
        Set<Long> ids = IdListBuilder.idsOf(builder);
        List<ItemSpec> items = IdListBuilder.itemsOf(builder);
        // A TreeSet copy sorts and deduplicates the ids, e.g. {9, 2} is written as [2,9], and
        // later builder changes do not reach this record; a null set becomes empty.
        this.ids = ids == null ? new TreeSet<Long>() : new TreeSet<Long>(ids);
        // Items keep their builder order and any duplicates; a null list becomes empty.
        this.items = items == null ? new ArrayList<ItemSpec>() : new ArrayList<ItemSpec>(items);
    }

    @Override
    protected void writeTo(JSONObject object) throws JSONException {
        object.put(IDS, new JSONArray(this.ids));
        JSONArray itemsJson = new JSONArray();
        for (ItemSpec item : this.items) {
            itemsJson.put(item.toJson());
        }
        object.put(ITEMS, itemsJson);
    }
}
