/*
 * Base for tree nodes with children: the list passed in is copied at construction, so the caller's
 * later edits don't reach the node, while getChildren hands out that copy itself.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node that holds its children.
 */
public abstract class ParentNode implements TreeNode {
    private final List<TreeNode> children;

    protected ParentNode(List<TreeNode> children) {
        this.children = new ArrayList<TreeNode>(children);
    }

    @Override
    public List<TreeNode> getChildren() {
        return children;
    }
}
