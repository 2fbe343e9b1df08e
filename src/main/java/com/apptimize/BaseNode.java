/*
 * Base of variant nodes: it stores origin and status and writes its type under the "type" key. Its
 * hooks for restoring state and collecting change elements do nothing until a subclass overrides
 * them. As a tree node it is a leaf that hands itself to a filter's visit method.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of a variant: a value or a change element, written to JSON with its type.
 */
public abstract class BaseNode implements TreeNode {
    static final String TAG = BaseNode.class.getSimpleName();
    static int skip;

    static final String TYPE_KEY = "type";

    private final NodeOrigin origin;
    private final NodeStatus status;

    protected BaseNode(NodeOrigin origin, NodeStatus status) {
        this.origin = origin;
        this.status = status;
    }

    public abstract String getType();

    /** Restores state kept in JSON; a node without such state keeps what it has. */
    protected void restoreFrom(JSONObject json) {
    }

    /** Adds the change elements of this node; a value node has none. */
    public void collectInto(List<Element> into) {
    }

    protected void writeJson(JSONObject result) throws JSONException {
        result.put(TYPE_KEY, getType());
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Always empty, so tree walks stop at this node unless a subclass overrides this method.
        return Collections.emptyList();
    }
}
