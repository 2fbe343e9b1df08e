package com.apptimize;

public class IntegerWrapperConverter implements Converter<Integer, IntegerWrapper>
{
    @Override
    public IntegerWrapper toTarget(final Integer n) {
        return new IntegerWrapper(null, n);
    }
    
    @Override
    public Integer toSource(final IntegerWrapper wrapper) {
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
