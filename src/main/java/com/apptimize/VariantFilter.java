/*
 * Routes variants to the abstract matches test and rejects every general tree node, so subclasses
 * decide only about Variant objects.
 */
package com.apptimize;

/**
 * A filter that tests variants only.
 */
public abstract class VariantFilter extends AbstractFilter {
    public abstract boolean matches(Variant variant);

    @Override
    public boolean accepts(Variant variant) {
        return matches(variant);
    }

    @Override
    public boolean accepts(TreeNode node) {
        return false;
    }
}
