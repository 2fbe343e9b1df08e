package com.apptimize;

/**
 * Concrete {@link BaseBuilder}.
 */
class SubtypeBuilderA extends BaseBuilder<SubtypeBuilderA> {

    /**
     * Creates a new SubtypeBuilderA instance.
     *
     * @param ctx Builder context.
     */
    protected SubtypeBuilderA(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SubtypeBuilderA self() {
        return this;
    }
}
