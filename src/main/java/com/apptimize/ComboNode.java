/*
 * Parent node whose match hands this node itself to the filter.
 */
package com.apptimize;

import java.util.List;

public class ComboNode extends ParentNode {
    public ComboNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }
}
