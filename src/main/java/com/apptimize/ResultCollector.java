/*
 * Append-only node list kept in insertion order; duplicates stay, and getResult returns the live
 * list, so later adds show up in it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the nodes a walk has visited, in visiting order.
 */
public class ResultCollector {
    private final List<TreeNode> result = new ArrayList<TreeNode>();

    public static ResultCollector create() {
        return new ResultCollector();
    }

    public void add(TreeNode node) {
        result.add(node);
    }

    public List<TreeNode> getResult() {
        return result;
    }
}
