package com.apptimize;

public class StringNode extends ScalarNode<String> {
    public StringNode(String name, String value, boolean excludePersistentStorage, Options options, Observer observer) {
        super(name, "string", value, excludePersistentStorage, options, observer);
    }
}
