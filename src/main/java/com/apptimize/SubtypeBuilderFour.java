package com.apptimize;

/**
 * Concrete {@link BaseBuilder}.
 */
class SubtypeBuilderFour extends BaseBuilder<SubtypeBuilderFour> {

    /**
     * Creates a new SubtypeBuilderFour instance.
     *
     * @param ctx Builder context.
     */
    protected SubtypeBuilderFour(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SubtypeBuilderFour self() {
        return this;
    }

}
