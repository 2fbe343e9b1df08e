package com.apptimize;

/**
 * Concrete {@link BaseBuilderX}.
 */
class SubtypeBuilderD extends BaseBuilderX<SubtypeBuilderD> {

    /**
     * Creates a new SubtypeBuilderD instance.
     *
     * @param ctx Builder context.
     */
    protected SubtypeBuilderD(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SubtypeBuilderD self() {
        return this;
    }

}
