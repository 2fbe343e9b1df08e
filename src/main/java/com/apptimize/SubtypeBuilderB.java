package com.apptimize;

/**
 * <p>Concrete {@link BaseBuilderP}.
 */
class SubtypeBuilderB extends BaseBuilderP<SubtypeBuilderB> {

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
