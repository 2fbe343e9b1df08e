/*
 * Describes one experiment variant: its ids and names, its primary and secondary conditions, and
 * the nodes it sets. As a ConditionalNode, it hands itself to filters for testing and exposes its
 * nodes as tree children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One variant of an experiment: its value nodes and the conditions that target it.
 */
public class Variant implements ConditionalNode {
    private final NodeOrigin origin;
    private final NodeStatus status;
    private final long variantId;
    /**
     * Boxed, so the experiment id may be null, unlike variantId.
     */
    private final Long experimentId;
    private final String experimentName;
    private final List<Condition> conditions;
    private final String variantName;
    private final List<BaseNode> nodes;
    private final Collection<Condition> secondaryConditions;
    private final int cycle;
    private final int phase;

    public Variant(NodeOrigin origin, NodeStatus status, long variantId, Long experimentId, String experimentName,
                   List<Condition> conditions, String variantName, List<BaseNode> nodes,
                   Collection<Condition> secondaryConditions, int cycle, int phase) {
        this.origin = origin;
        this.status = status;
        this.variantId = variantId;
        this.experimentId = experimentId;
        this.experimentName = experimentName;
        // Null conditions become an empty list, so getConditions never returns null; the same
        // holds for secondary conditions.
        this.conditions = conditions == null ? Collections.<Condition>emptyList() : conditions;
        this.variantName = variantName;
        // Not defaulted: nodes must be non-null, since getChildren copies it.
        this.nodes = nodes;
        this.secondaryConditions = secondaryConditions == null ? Collections.<Condition>emptyList() : secondaryConditions;
        this.cycle = cycle;
        this.phase = phase;
    }

    public long getVariantId() {
        return variantId;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getVariantName() {
        return variantName;
    }

    public List<BaseNode> getNodes() {
        return nodes;
    }

    @Override
    public List<Condition> getConditions() {
        return conditions;
    }

    @Override
    public Collection<Condition> getSecondaryConditions() {
        return secondaryConditions;
    }

    @Override
    public boolean matches(Filter filter) {
        // Hands the test to the filter, passing itself.
        return filter.accepts(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Returns a new list on each call, so callers can modify it without touching the variant's
        // nodes.
        return new ArrayList<TreeNode>(nodes);
    }
}
