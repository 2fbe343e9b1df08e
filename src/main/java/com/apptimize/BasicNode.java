package com.apptimize;

public class BasicNode extends ScalarNode<Boolean> {
    public BasicNode(String name, boolean value, boolean excludePersistentStorage, NodeOrigin origin, NodeStatus status) {
        super(name, "boolean", value, excludePersistentStorage, origin, status);
    }
}
