/*
 * The concrete TaggedBuilder: it is built from a BuilderContext, and its self() returns this, so
 * inherited setters return a TaggedRecordBuilder.
 */
package com.apptimize;

/**
 * Concrete {@link TaggedBuilder}.
 */
class TaggedRecordBuilder extends TaggedBuilder<TaggedRecordBuilder> {

    /**
     * Creates a new TaggedRecordBuilder instance.
     *
     * @param ctx Builder context.
     */
    protected TaggedRecordBuilder(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected TaggedRecordBuilder self() {
        return this;
    }

}
