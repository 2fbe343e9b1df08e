/*
 * Searches its tree for one variant by its id.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a tree of variants and finds a variant in it by id.
 */
public class VariantStore {
    private final TreeNode root;

    public VariantStore(TreeNode root) {
        this.root = root;
    }

    public Variant findVariant(long variantId) {
        AtomicReference found = new AtomicReference();
        // The recursive filter walks the tree with the matcher, which is given the reference to
        // fill; if nothing is stored, the result is null.
        root.matches(new RecursiveFilter(new VariantMatcher(this, variantId, found)));
        return (Variant) found.get();
    }
}
