/*
 * Parent tree node whose filter match is decided by filter.accepts(this).
 */
package com.apptimize;

import java.util.List;

public class KeyNode extends ParentNode {
    public KeyNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.accepts(this);
    }
}
