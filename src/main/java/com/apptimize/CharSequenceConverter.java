/*
 * Converts between stored strings and view text: a null CharSequence becomes an empty string, and
 * strings pass through unchanged.
 */
package com.apptimize;

public class CharSequenceConverter implements Converter<String, CharSequence> {
    @Override
    public String convertBack(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public CharSequence convert(String value) {
        return value;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
