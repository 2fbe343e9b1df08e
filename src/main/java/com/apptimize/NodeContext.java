package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * What a {@link ComponentKind} needs to resolve a node: the attribute registry, the node's view and
 * the node's override map, which resolving fills.
 */
public class NodeContext {
    final Config config;
    final View view;
    final Map<Callback<?, ?, ?>, Object> overrides;

    public NodeContext(Config config, View view, Map<Callback<?, ?, ?>, Object> overrides) {
        this.config = config;
        this.view = view;
        this.overrides = overrides;
    }

    public Config getConfig() {
        return config;
    }

    public View getView() {
        return view;
    }

    public Map<Callback<?, ?, ?>, Object> getOverrides() {
        return overrides;
    }
}
