/*
 * A node tests itself against a filter and exposes its children for traversal.
 */
package com.apptimize;

import java.util.List;

public interface TreeNode {
    boolean matches(Filter filter);

    List<TreeNode> getChildren();
}
