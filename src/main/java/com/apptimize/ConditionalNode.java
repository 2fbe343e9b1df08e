/*
 * A tree node that exposes two kinds of targeting conditions: an ordered primary list and a
 * secondary collection.
 */
package com.apptimize;

import java.util.Collection;
import java.util.List;

/**
 * A node carrying targeting conditions.
 */
public interface ConditionalNode extends TreeNode {
    List<Condition> getConditions();

    Collection<Condition> getSecondaryConditions();
}
