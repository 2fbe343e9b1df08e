/*
 * Plain holder whose three fields are fixed at construction and exposed through getters.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * What a {@link SnapshotResolver} needs to resolve a node: the attribute registry, the node's view and
 * the node's override map, which resolving fills.
 */
public class NodeContext {
    final AttributeRegistry config;
    final View view;
    /**
     * Stored and returned as the same map object, so whatever a resolver writes into it is seen by
     * every holder of that map.
     */
    final Map<ViewAttribute<?, ?, ?>, Object> overrides;

    public NodeContext(AttributeRegistry config, View view, Map<ViewAttribute<?, ?, ?>, Object> overrides) {
        this.config = config;
        this.view = view;
        this.overrides = overrides;
    }

    public AttributeRegistry getConfig() {
        return config;
    }

    public View getView() {
        return view;
    }

    public Map<ViewAttribute<?, ?, ?>, Object> getOverrides() {
        return overrides;
    }
}
