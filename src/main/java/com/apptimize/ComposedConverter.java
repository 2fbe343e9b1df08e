/*
 * Chains two converters into one that goes from R to T through an intermediate S: convert runs
 * inner and then outer, and convertBack undoes them in reverse order. For example, compose(new
 * IntegerWrapperConverter(), new IntegerNumberConverter()) turns 3.7 into 3 and then into new
 * IntegerWrapper(null, 3).
 */
package com.apptimize;

public class ComposedConverter<R, S, T> implements Converter<R, T>
{
    private Converter<S, T> outer;
    private Converter<R, S> inner;
    
    private ComposedConverter(final Converter<S, T> outer, final Converter<R, S> inner) {
        this.outer = outer;
        this.inner = inner;
    }
    
    public static <R, S, T> ComposedConverter<R, S, T> compose(final Converter<S, T> outer, final Converter<R, S> inner) {
        return new ComposedConverter<R, S, T>(outer, inner);
    }
    
    @Override
    public T convert(final R r) {
        return this.outer.convert(this.inner.convert(r));
    }
    
    @Override
    public R convertBack(final T t) {
        // The order is reversed because outer.convertBack yields the S that inner.convertBack
        // expects.
        return this.inner.convertBack(this.outer.convertBack(t));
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
