package com.apptimize;

import java.util.List;

/**
 * Root of a tree of changes; dispatched to preprocessors as a {@link TreeElement}.
 */
public class RootNode extends ParentNode implements TreeElement {
    /**
     * A tree root whose matches goes through the filter's visit method; accept passes a
     * PostOrderVisitor to it, so the walk starts here.
     */
    public RootNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.visit(this);
    }

    /** Lets the visitor walk this tree. */
    public void accept(PostOrderVisitor visitor) {
        matches(visitor);
    }
}
