package com.apptimize;

public class BasicNode extends ScalarNode<Boolean> {
    public BasicNode(String name, boolean value, boolean excludePersistentStorage, Options options, Observer observer) {
        super(name, "boolean", value, excludePersistentStorage, options, observer);
    }
}
