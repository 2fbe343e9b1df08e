/*
 * Converts any Number to a Float through floatValue, and converts back by returning the Float
 * itself, since a Float already is a Number.
 */
package com.apptimize;

public class FloatNumberConverter implements Converter<Number, Float>
{
    @Override
    public Number convertBack(final Float f) {
        return f;
    }

    @Override
    public Float convert(final Number number) {
        // Can lose precision, e.g. a Long above 2^24 or a Double; a null number throws
        // NullPointerException.
        return number.floatValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetType() {
        return Float.class;
    }
}
