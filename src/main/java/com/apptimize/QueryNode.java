/*
 * A parent node that answers matches by handing itself to the filter's accepts method.
 */
package com.apptimize;

import java.util.List;

public class QueryNode extends ParentNode {
    public QueryNode(List<TreeNode> children) {
        super(children);
    }

    @Override
    public boolean matches(Filter filter) {
        return filter.accepts(this);
    }
}
