package com.apptimize;

/**
 * The metadata handed through the preprocessor chain before it is applied.
 */
final class MetadataSnapshot {
    final Metadata metadata;

    MetadataSnapshot(Metadata metadata) {
        this.metadata = metadata;
    }
}
