/*
 * Converts between Number and Integer, and drops any fractional part, so a round trip can lose
 * precision.
 */
package com.apptimize;

public class IntegerNumberConverter implements Converter<Number, Integer>
{
    @Override
    public Number convertBack(final Integer n) {
        return n;
    }
    
    @Override
    public Integer convert(final Number number) {
        // intValue truncates toward zero, so 3.9 becomes 3 and -2.5 becomes -2. A null input
        // throws NullPointerException.
        return number.intValue();
    }
    
    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }
    
    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
