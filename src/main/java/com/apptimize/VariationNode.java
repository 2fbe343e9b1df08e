/*
 * A parent node with its own list of conditions, tested by handing itself to a filter's accepts.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that applies only where its conditions hold.
 */
public class VariationNode extends ParentNode {
    private final List<Condition> conditions;

    public VariationNode(List<Condition> conditions, List<TreeNode> children) {
        super(children);
        // Copied, so the caller's list can change afterwards; a null list throws
        // NullPointerException.
        this.conditions = new ArrayList<Condition>(conditions);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.accepts(this);
    }
}
