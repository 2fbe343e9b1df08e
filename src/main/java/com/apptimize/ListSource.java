/*
 * Two calls: getItems returns the current items, and attach hooks one item up with a target
 * registry.
 */
package com.apptimize;

import java.util.List;

/** A live source of list items, to which new items are attached as they appear. */
interface ListSource {
    List<ValueWrapper> getItems();

    void attach(ValueWrapper item, ComponentBuilder.TargetRegistry registry);
}
