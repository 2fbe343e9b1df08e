package com.apptimize;

public class StringConverter2 implements TypeConverter<String, CharSequence> {
    @Override
    public String reverse(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public CharSequence forward(String value) {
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
