/*
 * Every overload defaults to fallback, and fallback defaults to false, so an implementation
 * overrides only the node kinds it handles while all others answer false; overriding fallback
 * changes that answer for every unhandled kind at once.
 */
package com.apptimize;

/**
 * A test applied to tree nodes through {@link TreeNode#matches(Filter)}. Filters (the accepts family)
 * answer whether a node is wanted; visitors (the visit family) act on the node and go on.
 * A node of the other family is handed to {@link #fallback(TreeNode)}.
 */
public interface Filter {
    default boolean fallback(TreeNode node) {
        // The single default answer for every node kind a filter does not override.
        return false;
    }

    default boolean accepts(KeyNode node) {
        return fallback(node);
    }

    default boolean accepts(PauseNode node) {
        return fallback(node);
    }

    default boolean accepts(QueryNode node) {
        return fallback(node);
    }

    default boolean accepts(LeaveNode node) {
        return fallback(node);
    }

    default boolean accepts(Variant node) {
        return fallback(node);
    }

    default boolean accepts(SpanNode node) {
        return fallback(node);
    }

    default boolean accepts(StreamNode node) {
        return fallback(node);
    }

    default boolean accepts(VariationNode node) {
        return fallback(node);
    }

    /**
     * A node's matches calls filter.visit(this), so the node's own static type picks the overload.
     */
    default boolean visit(RootNode node) {
        return fallback(node);
    }

    default boolean visit(GroupNode node) {
        return fallback(node);
    }

    default boolean visit(ComboNode node) {
        return fallback(node);
    }

    default boolean visit(DependencyNode node) {
        return fallback(node);
    }

    default boolean visit(ExpressionNode node) {
        return fallback(node);
    }

    default boolean visit(BaseNode node) {
        return fallback(node);
    }

    default boolean visit(VariantNode node) {
        return fallback(node);
    }

    default boolean visit(ReferenceNode node) {
        return fallback(node);
    }
}
