/*
 * Adds a name to AbstractBuilder. setName returns self(), so calls chain on the concrete builder
 * type. build hands this builder to the StringKeyedRequest constructor.
 */
package com.apptimize;

/**
 * Builds a StringKeyedRequest: a record carrying one name.
 *
 * @param <T> the concrete builder, returned by the setters
 */
abstract class StringKeyedRequestBuilder<T extends StringKeyedRequestBuilder<T>> extends AbstractBuilder<T, StringKeyedRequest> {
    private String name;

    StringKeyedRequestBuilder(RecordType type) {
        super(type);
    }

    T setName(String name) {
        this.name = name;
        return self();
    }

    String getName() {
        return name;
    }

    @Override
    public StringKeyedRequest build() {
        return new StringKeyedRequest(this);
    }
}
