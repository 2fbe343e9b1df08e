/*
 * Contract for nodes of the view tree: each serialises itself, gives its matcher path from the
 * root, updates its state for a set of targets, exposes its snapshot and adds nodes into a given
 * set.
 */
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
     * Return the matchers from the root down to this node
     */
    List<JsonMap> getMatcherPath();

    void updateState(final boolean force, Set<ViewTreeNode> targets);

    SnapshotResolver getSnapshot();

    void collectNodes(Set<ViewTreeNode> nodes);
}
