/*
 * Holds four margin values plus a state as an immutable record. An instance is built directly,
 * from reflected fields of a class, or as a placeholder whose margins are all -1. fromClass finds
 * four fields by name, reads each one through the given Method, and rethrows any failure unchanged
 * without declaring it. EMPTY is built in the static block after the name table, so it exists
 * before any static method can run.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Holds four margin values together with a state value.
 */
class Margins {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int state;

    public Margins(int left, int top, int right, int bottom, int state) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.state = state;
    }

    public static Margins fromClass(Class<?> clazz, Method reader, int state) {
        try {
            int flag = Switches.flag;
            // Field names come from the strings table in this order: index 0 for left, 3 for top,
            // 2 for right and 1 for bottom.
            Field leftField = ReflectionLookup.findField(clazz, strings[0]);
            Field topField = ReflectionLookup.findField(clazz, strings[3]);
            Field rightField = ReflectionLookup.findField(clazz, strings[2]);
            Field bottomField = ReflectionLookup.findField(clazz, strings[1]);

            // reader is invoked with the Field as its target and no arguments, and the result is
            // cast to Integer and unboxed, so a null or non-Integer result throws; the catch below
            // rethrows it.
            int left = (Integer) reader.invoke(leftField);
            int top = (Integer) reader.invoke(topField);
            int right = (Integer) reader.invoke(rightField);
            int bottom = (Integer) reader.invoke(bottomField);
            Margins margins = new Margins(left, top, right, bottom, state);
            if (flag != 0) {
                Task.counter++;
            }
            return margins;
        } catch (Exception e) {
            // sneakyThrow rethrows the original exception, such as IllegalAccessException, without
            // wrapping it; the throw keyword only satisfies the compiler, since sneakyThrow always
            // throws.
            throw sneakyThrow(e);
        }
    }

    public static final Margins EMPTY;

    /**
     * Builds a new instance instead of reusing EMPTY, because only the state differs.
     */
    public static Margins forState(int state) {
        return new Margins(-1, -1, -1, -1, state);
    }

    /**
     * Casting to the inferred type parameter lets a checked Throwable leave a method that declares
     * none; the return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final String[] strings;

    static {
        // Each entry is turned into text by XOR-ing every char with a key chosen by its position
        // modulo 5, and the result is interned.
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 15;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        EMPTY = new Margins(-1, -1, -1, -1, -1);
    }
}
