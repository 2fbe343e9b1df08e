/*
 * Parent tree node whose filter match is decided by filter.visit(this).
 */
package com.apptimize;

import java.util.List;

public class GroupNode extends ParentNode {
    public GroupNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }
}
