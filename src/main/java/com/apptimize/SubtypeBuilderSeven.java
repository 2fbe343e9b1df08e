package com.apptimize;

/**
 * Concrete {@link FilteredBuilder}.
 */
class SubtypeBuilderSeven extends FilteredBuilder<SubtypeBuilderSeven> {

    /**
     * Creates a new SubtypeBuilderSeven instance.
     *
     * @param ctx Builder context.
     */
    protected SubtypeBuilderSeven(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SubtypeBuilderSeven self() {
        return this;
    }

}
