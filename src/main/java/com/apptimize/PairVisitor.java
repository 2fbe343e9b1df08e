/*
 * Runs two filters on each visited node, first and then second, through node.matches. The results
 * of matches are ignored, so the second filter always runs.
 */
package com.apptimize;

public class PairVisitor extends BaseVisitor {

    protected Filter first, second;

    public PairVisitor(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(TreeNode node) {
        node.matches(first);
        node.matches(second);
    }

}
