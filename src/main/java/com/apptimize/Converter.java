/*
 * Two-way conversion between source type S and target type T, exposing both types.
 */
package com.apptimize;

public interface Converter<S, T> {
    S convertBack(T target);
    T convert(S source);
    Class<S> getSourceType();
    Class<? extends T> getTargetType();
}
