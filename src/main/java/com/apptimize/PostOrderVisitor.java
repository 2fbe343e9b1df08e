/*
 * A filter that walks children before their parent; children that answer matches through visit, as
 * RootNode and ReferenceNode do, are walked in turn.
 */
package com.apptimize;

/**
 * Visits the children of a node first, then applies the inner filter to the node itself.
 */
public class PostOrderVisitor extends BaseVisitor {
    private final Filter inner;

    public PostOrderVisitor(Filter inner) {
        this.inner = inner;
    }

    @Override
    public void visit(TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            child.matches(this);
        }
        // The inner filter sees a node only after all of its children, so the output comes
        // children first.
        node.matches(inner);
    }
}
