package com.apptimize;

public class DoubleNode extends ScalarNode<Double> {
    public DoubleNode(String name, Double value, boolean excludePersistentStorage, Options options, Observer observer) {
        super(name, "double", value, excludePersistentStorage, options, observer);
    }
}
