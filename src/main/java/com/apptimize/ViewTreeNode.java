package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ViewTreeNode
{
    /**
     * Return a JSON representation of this object
     */
    JSONObject toJson();

    /**
     * Return a list of the child nodes
     */
    List<JsonMap> getChildren();

    void updateState(final boolean force, Set<ViewTreeNode> targets);

    ComponentKind getKind();

    void collectNodes(Set<ViewTreeNode> nodes);
}
