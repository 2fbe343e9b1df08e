package com.apptimize;

public class IntegerNode extends ScalarNode<Integer> {
    public IntegerNode(String name, Integer value, boolean excludePersistentStorage, Options options, Observer observer) {
        super(name, "int", value, excludePersistentStorage, options, observer);
    }
}
