package com.apptimize;

/**
 * Concrete {@link TaggedBuilder}.
 */
class SubtypeBuilderThree extends TaggedBuilder<SubtypeBuilderThree> {

    /**
     * Creates a new SubtypeBuilderThree instance.
     *
     * @param ctx Builder context.
     */
    protected SubtypeBuilderThree(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SubtypeBuilderThree self() {
        return this;
    }

}
