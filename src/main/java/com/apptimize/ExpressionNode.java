/*
 * A ParentNode whose matches hands itself to the filter's visit(ExpressionNode), which reaches
 * fallback unless a filter overrides it.
 */
package com.apptimize;

import java.util.List;

public class ExpressionNode extends ParentNode {
    public ExpressionNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }
}
