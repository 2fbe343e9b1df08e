/*
 * Accepts only a variant whose id equals variantId and stores it in the shared AtomicReference, so
 * the caller can read the match after filtering.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantMatcher extends VariantFilter {
    final long variantId;
    final AtomicReference found;
    final VariantStore outer;

    VariantMatcher(final VariantStore outer, final long variantId, final AtomicReference found) {
        super();
        this.outer = outer;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean matches(final Variant variant) {
        if (variant.getVariantId() == this.variantId) {
            // A later match overwrites an earlier one.
            this.found.set(variant);
            return true;
        } else {
            return false;
        }
    }
}
