/*
 * Scalar node of type "boolean" that holds a single boolean value.
 */
package com.apptimize;

public class BooleanNode extends ScalarNode<Boolean> {
    public BooleanNode(String name, boolean value, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, "boolean", value, excludePersistentStorage, origin, status);
    }
}
