/*
 * Closes the self-typed generic of ExperimentSummaryBuilder, so chained setter calls return this
 * concrete class without casts.
 */
package com.apptimize;

/**
 * The plain ExperimentSummaryBuilder.
 */
final class DefaultExperimentSummaryBuilder extends ExperimentSummaryBuilder<DefaultExperimentSummaryBuilder> {

    DefaultExperimentSummaryBuilder(RecordType type) {
        super(type);
    }

    @Override
    protected DefaultExperimentSummaryBuilder self() {
        return this;
    }
}
