/*
 * A parent tree node whose filter check goes to the filter's visit method rather than accepts.
 */
package com.apptimize;

import java.util.List;

public class VariantNode extends ParentNode {
    public VariantNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }
}
