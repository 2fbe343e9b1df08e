/*
 * Scalar node holding an Integer, tagged with the type name "int"; it passes every other setting
 * to ScalarNode.
 */
package com.apptimize;

public class IntegerNode extends ScalarNode<Integer> {
    public IntegerNode(String name, Integer value, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, "int", value, excludePersistentStorage, origin, status);
    }
}
