/*
 * A ParentNode over a child list whose matching is left to the filter, which is handed this node.
 */
package com.apptimize;

import java.util.List;

public class SpanNode extends ParentNode {
    public SpanNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.accepts(this);
    }
}
