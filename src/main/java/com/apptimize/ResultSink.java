/*
 * A single callback that receives the collected list of nodes.
 */
package com.apptimize;

import java.util.List;

/**
 * Receives the nodes an {@link ExecutionInterceptor} collected from a finished tree.
 */
public interface ResultSink {
    void accept(List<TreeNode> result);
}
