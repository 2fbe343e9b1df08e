/*
 * A parent node that leaves the whole match decision to the filter by passing itself to accepts.
 */
package com.apptimize;

import java.util.List;

public class LeaveNode extends ParentNode {
    public LeaveNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.accepts(this);
    }
}
