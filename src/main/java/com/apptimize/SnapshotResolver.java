/*
 * Declares one lookup: given a matcher map and a node's context, return the Snapshot that applies.
 */
package com.apptimize;

/**
 * Resolves the snapshot (values, triggers) that applies to a child node.
 */
public interface SnapshotResolver {
    Snapshot resolve(JsonMap matcher, NodeContext context);
}
