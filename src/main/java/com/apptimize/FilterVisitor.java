/*
 * Post-order visitor that answers true for ComboNode and VariantNode without running the inherited
 * handling for them.
 */
package com.apptimize;

final class FilterVisitor extends PostOrderVisitor {

    FilterVisitor(Filter inner) {
        super(inner);
    }

    @Override
    public boolean visit(ComboNode combo) {
        return true;
    }

    @Override
    public boolean visit(VariantNode node) {
        return true;
    }
}
