/*
 * Converter that returns values unchanged in both directions and reports the same class as its
 * source and target type. Instances come only from of(type).
 */
package com.apptimize;

public class IdentityConverter<T> implements Converter<T, T> {
    private Class<T> type;
    public static int instanceCount;

    private IdentityConverter(final Class<T> type) {
        this.type = type;
    }

    /**
     * Builds a new instance on every call; nothing is cached.
     */
    public static <T> IdentityConverter<T> of(final Class<T> type) {
        return new IdentityConverter<T>(type);
    }

    @Override
    public T convertBack(T value) {
        return value;
    }

    @Override
    public T convert(T value) {
        return value;
    }

    @Override
    public Class<T> getSourceType() {
        return this.type;
    }

    @Override
    public Class<T> getTargetType() {
        return this.type;
    }
}
