/*
 * Adapts the typed Filter callbacks to the one abstract visit(TreeNode). Every node-specific visit
 * and the fallback cast the node to TreeNode, call that method, and return true. A subclass
 * therefore implements one method to treat every node kind alike.
 */
package com.apptimize;

public abstract class BaseVisitor implements Filter {

    public abstract void visit(TreeNode node);

    @Override
    public boolean fallback(TreeNode node) { visit(node); return true; }

    @Override
    public boolean visit(RootNode node) {
        // The cast selects the abstract TreeNode overload. Without it the call would resolve to
        // visit(RootNode) again and recurse without end.
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(GroupNode node) {
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(ComboNode node) {
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(DependencyNode node) {
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(ExpressionNode node) {
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(BaseNode node) {
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(VariantNode node) {
        visit((TreeNode) node);
        return true;
    }

    @Override
    public boolean visit(ReferenceNode node) {
        visit((TreeNode) node);
        return true;
    }

    public static boolean flag;
}
