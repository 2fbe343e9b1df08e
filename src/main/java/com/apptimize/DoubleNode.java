/*
 * A ScalarNode holding a Double, with its type name fixed to "double" and the other arguments
 * passed through.
 */
package com.apptimize;

public class DoubleNode extends ScalarNode<Double> {
    public DoubleNode(String name, Double value, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, "double", value, excludePersistentStorage, origin, status);
    }
}
