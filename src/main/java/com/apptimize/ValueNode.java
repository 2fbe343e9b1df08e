/*
 * Base for named tree nodes that carry a list of values of one declared type. It uses the node's
 * name as its key and the value list as its value. It adds the name and the persistence flag to
 * the JSON the parent class writes.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named node holding values of one declared type.
 */
public abstract class ValueNode extends NamedNode implements ElementNode {
    static final String NAME_KEY = "name";
    static final String EXCLUDE_KEY = "excludeFromPersistentStorage";

    private final String type;
    private final boolean excludePersistentStorage;

    protected ValueNode(String name, String type, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, origin, status);
        this.type = type;
        this.excludePersistentStorage = excludePersistentStorage;
    }

    public abstract List<Object> getValues();

    public String getKey() {
        return getName();
    }

    public Object getValue() {
        return getValues();
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * The parent's fields are written first, so the name and exclusion flag put after them replace
     * any same-named keys it wrote.
     */
    @Override
    protected void writeJson(JSONObject result) throws JSONException {
        super.writeJson(result);
        result.put(NAME_KEY, getName());
        result.put(EXCLUDE_KEY, excludePersistentStorage);
    }
}
