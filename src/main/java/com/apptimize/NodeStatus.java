package com.apptimize;

/**
 * The state a node or variant is in.
 */
public interface NodeStatus {
}
