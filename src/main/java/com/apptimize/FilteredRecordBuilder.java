/*
 * Concrete builder in the FilteredBuilder hierarchy; self() returns this instance, so the base
 * class's chained setters keep this exact type.
 */
package com.apptimize;

/**
 * Concrete {@link FilteredBuilder}.
 */
class FilteredRecordBuilder extends FilteredBuilder<FilteredRecordBuilder> {

    /**
     * Creates a new FilteredRecordBuilder instance.
     *
     * @param ctx Builder context.
     */
    protected FilteredRecordBuilder(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected FilteredRecordBuilder self() {
        return this;
    }

}
