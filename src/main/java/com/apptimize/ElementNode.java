package com.apptimize;

/** A node of a flattened element tree (see Element.flatten); value nodes carry key, type and value. */
public interface ElementNode {
}
