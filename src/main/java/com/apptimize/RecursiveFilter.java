/*
 * Accepts a node when it, or through child filtering a descendant, matches inner.
 */
package com.apptimize;

public class RecursiveFilter extends PairFilter {
    public RecursiveFilter(Filter inner) {
        super(inner, null);
        // Assigned after super() because this cannot be passed into the super constructor call.
        // Wrapping this filter in a ChildFilter gives the recursion.
        second = new ChildFilter(this);
    }
}
