/*
 * Self-typed base for record builders: T is the concrete builder, so fluent setters in subclasses
 * can return self() without casts. Each builder keeps the BuilderContext it was created with, and
 * getFilter reports no filter unless a subclass overrides it.
 */
package com.apptimize;

/**
 * Common base of the record builders.
 *
 * @param <T> the concrete builder, returned by the setters
 * @param <R> the record it builds
 */
public abstract class AbstractBuilder<T extends AbstractBuilder<T, R>, R> {

    private final BuilderContext context;

    protected AbstractBuilder(BuilderContext context) {
        this.context = context;
    }

    protected abstract T self();

    public abstract R build();

    /** @return the view filter of the record, or null when it has none */
    public ViewFilter getFilter() {
        return null;
    }

    public BuilderContext getContext() {
        return this.context;
    }
}
