package com.apptimize;

public class ComposedConverter<R, S, T> implements Converter<R, T>
{
    private Converter<S, T> outer;
    private Converter<R, S> inner;
    
    private ComposedConverter(final Converter<S, T> outer, final Converter<R, S> inner) {
        this.outer = outer;
        this.inner = inner;
    }
    
    public static <R, S, T> ComposedConverter<R, S, T> compose(final Converter<S, T> converter, final Converter<R, S> converter2) {
        return new ComposedConverter<R, S, T>(converter, converter2);
    }
    
    @Override
    public T toTarget(final R r) {
        return this.outer.toTarget(this.inner.toTarget(r));
    }
    
    @Override
    public R toSource(final T t) {
        return this.inner.toSource(this.outer.toSource(t));
    }
    
    @Override
    public Class<R> getSourceType() {
        return this.inner.getSourceType();
    }
    
    @Override
    public Class<? extends T> getTargetType() {
        return this.outer.getTargetType();
    }
}
