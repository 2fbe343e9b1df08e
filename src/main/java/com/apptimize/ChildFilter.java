/*
 * Accepts a node when one of its direct children matches the wrapped filter, and rejects a node
 * with no children. When FilterFlags.controlFlag is nonzero, only the first child is tried.
 */
package com.apptimize;

public class ChildFilter extends AbstractFilter {
    private final Filter inner;
    
    public ChildFilter(Filter inner) {
        this.inner = inner;
    }
    
    @Override
    public boolean accepts(TreeNode node) {
        int flag = FilterFlags.controlFlag;
        for (final TreeNode child : node.getChildren()) {
            if (child.matches(this.inner)) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }
}
