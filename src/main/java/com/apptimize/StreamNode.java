/*
 * A ParentNode over its children whose match test is decided by the filter's accepts for this
 * node.
 */
package com.apptimize;

import java.util.List;

public class StreamNode extends ParentNode {
    public StreamNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.accepts(this);
    }
}
