/*
 * Base node that adds an immutable name, fixed in the constructor, to the origin and status it
 * passes to BaseNode.
 */
package com.apptimize;

/**
 * A node that has a name (the dynamic variable it holds).
 */
public abstract class NamedNode extends BaseNode {
    private final String name;

    protected NamedNode(String name, NodeOrigin origin, NodeStatus status) {
        super(origin, status);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
