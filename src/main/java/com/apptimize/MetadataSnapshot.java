/*
 * Wraps one Metadata so it can travel as both an Evaluation and a TreeElement.
 */
package com.apptimize;

/**
 * The metadata handed through the preprocessor chain before it is applied.
 */
final class MetadataSnapshot implements Evaluation, TreeElement {
    final Metadata metadata;

    MetadataSnapshot(Metadata metadata) {
        this.metadata = metadata;
    }

    /** Metadata is evaluated for the current user, whose context has no other name. */
    @Override
    public String getSubject() {
        return null;
    }
}
