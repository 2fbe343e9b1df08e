/*
 * A scalar node holding a String, created with the type name "string" and the given storage flag,
 * origin and status.
 */
package com.apptimize;

public class StringNode extends ScalarNode<String> {
    public StringNode(String name, String value, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, "string", value, excludePersistentStorage, origin, status);
    }
}
