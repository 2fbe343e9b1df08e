/*
 * An ArrayList seeded with the root component as its first element, which also keeps the root and
 * the builder for later use.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<ValueWrapper> {
    final ValueWrapper rootComponent;
    final ComponentBuilder builder;

    RootComponentList(ComponentBuilder builder, ValueWrapper component) {
        this.builder = builder;
        this.rootComponent = component;
        add(rootComponent);
    }
}
