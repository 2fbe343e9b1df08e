/*
 * Fixes StringKeyedRequestBuilder's self type to this class; self() returns this, so chained
 * setters keep the concrete type.
 */
package com.apptimize;

/**
 * The plain StringKeyedRequestBuilder.
 */
final class DefaultStringKeyedRequestBuilder extends StringKeyedRequestBuilder<DefaultStringKeyedRequestBuilder> {

    DefaultStringKeyedRequestBuilder(RecordType type) {
        super(type);
    }

    @Override
    protected DefaultStringKeyedRequestBuilder self() {
        return this;
    }
}
