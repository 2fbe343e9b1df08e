package com.apptimize;

/**
 * Resolves the snapshot (values, triggers) that applies to a child node.
 */
public interface ComponentKind {
    Snapshot resolve(JsonMap matcher, NodeContext context);
}
