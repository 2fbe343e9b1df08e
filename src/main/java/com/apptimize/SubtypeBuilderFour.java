package com.apptimize;

/**
 * Concrete {@link BaseBuilderG}.
 */
class SubtypeBuilderFour extends BaseBuilderG<SubtypeBuilderFour> {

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
