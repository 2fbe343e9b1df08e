package com.apptimize;

/**
 * Visitor which applies the filter to each child of the visited node
 */
public class ChildrenVisitor extends BaseVisitor {

    private final Filter visitor;

    public ChildrenVisitor(Filter visitor) {
        this.visitor = visitor;
    }

    @Override
    public void visit(TreeNode node) {
        for (TreeNode n : node.getChildren()) {
            n.matches(visitor);
        }
    }

}
