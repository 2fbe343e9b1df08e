package com.apptimize;

/**
 * <p>Concrete {@link BaseBuilder}.
 */
class SubtypeBuilderB extends BaseBuilder<SubtypeBuilderB> {

    /**
     * <p>Creates a new SubtypeBuilderB instance.
     *
     * @param ctx Builder context.
     */
    protected SubtypeBuilderB(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SubtypeBuilderB self() {
        return this;
    }

}
