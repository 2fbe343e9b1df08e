package com.apptimize;

/**
 * Base of a family of builders.
 *
 * @param <T> the concrete builder, returned by the setters
 */
public abstract class BaseBuilderX<T extends BaseBuilderX<T>> {

    private final BuilderContext context;

    protected BaseBuilderX(BuilderContext context) {
        this.context = context;
    }

    protected abstract T self();

    public BuilderContext getContext() {
        return this.context;
    }
}
