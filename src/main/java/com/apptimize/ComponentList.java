/*
 * An ArrayList of JsonMap components tied to a ComponentBuilder, created already holding the root
 * component as its first element.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<JsonMap>
{
    final ComponentBuilder owner;
    final JsonMap rootComponent;

    ComponentList(final ComponentBuilder owner, final JsonMap root)
    {
        super();
        this.owner = owner;
        this.rootComponent = root;

        super.add(rootComponent);
    }
}
