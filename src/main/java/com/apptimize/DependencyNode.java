/*
 * A ParentNode that double-dispatches to visit(DependencyNode), which falls back unless a filter
 * overrides that overload.
 */
package com.apptimize;

import java.util.List;

public class DependencyNode extends ParentNode {
    public DependencyNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }
}
