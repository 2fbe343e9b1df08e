/*
 * Visitor that adds every node it visits to a result collector, with no filtering.
 */
package com.apptimize;

/**
 * Adds every visited node to a collector on behalf of an interceptor.
 */
public class CollectingFilter extends BaseVisitor {
    private final ResultCollector collector;

    public CollectingFilter(ExecutionInterceptor owner, ResultCollector collector) {
        this.collector = collector;
    }

    @Override
    public void visit(TreeNode node) {
        collector.add(node);
    }
}
