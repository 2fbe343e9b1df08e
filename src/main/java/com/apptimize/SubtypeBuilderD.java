package com.apptimize;

/**
 * Concrete {@link BaseBuilder}.
 */
class SubtypeBuilderD extends BaseBuilder<SubtypeBuilderD> {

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
