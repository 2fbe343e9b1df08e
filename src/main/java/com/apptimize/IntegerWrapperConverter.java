/*
 * Wraps an Integer in an IntegerWrapper, and convertBack unwraps it again through getValue.
 */
package com.apptimize;

public class IntegerWrapperConverter implements Converter<Integer, IntegerWrapper>
{
    @Override
    public IntegerWrapper convert(final Integer n) {
        // The first constructor argument is always null here; only the number is carried over.
        return new IntegerWrapper(null, n);
    }
    
    @Override
    public Integer convertBack(final IntegerWrapper wrapper) {
        return wrapper.getValue();
    }
    
    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }
    
    @Override
    public Class<IntegerWrapper> getTargetType() {
        return IntegerWrapper.class;
    }
}
