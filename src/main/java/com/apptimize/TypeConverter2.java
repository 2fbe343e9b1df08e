package com.apptimize;

public class TypeConverter2<T> implements Converter<T, T> {
    private Class<T> type;
    public static int instanceCount;

    private TypeConverter2(final Class<T> type) {
        this.type = type;
    }

    public static <T> TypeConverter2<T> of(final Class<T> type) {
        return new TypeConverter2<T>(type);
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
