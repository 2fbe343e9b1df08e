/*
 * A parent node that answers matches through the filter's visit method, whereas PauseNode and
 * QueryNode use accepts.
 */
package com.apptimize;

import java.util.List;

public class ReferenceNode extends ParentNode {
    public ReferenceNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }
}
