/*
 * Static helpers for the package: null-aware and number-aware equality used when comparing stored
 * values, counting and filtering by type, formatting exceptions, deleting directory trees, reading
 * a stream as text or a file's first token, and class lookup by name. readFirstToken briefly
 * permits disk reads under StrictMode and restores the previous thread policy in a finally block,
 * so its file access does not trip a disk-read policy on the calling thread.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

public class Utils {
    private static final String tag = Utils.class.getSimpleName();

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getLabel() {
        return strings[1];
    }

    /**
     * Counts the arguments that are not null: countNonNull(a, null, b) gives 2, and a call with no
     * arguments gives 0.
     */
    public static int countNonNull(Object... objects) {
        int count = 0;
        for (Object o : objects) {
            count += (o != null) ? 1 : 0;
        }
        return count;
    }

    /**
     * Keeps only entries whose key is an instance of type or a subtype. Null keys are dropped
     * because isInstance(null) is false. The result is a new mutable map, and the input is left as
     * it was.
     */
    public static <T, U extends T, V> Map<U, V> filterByType(Map<T, V> map, Class<U> type) {
        Map<U, V> filtered = new HashMap<>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (type.isInstance(entry.getKey())) {
                filtered.put(type.cast(entry.getKey()), entry.getValue());
            }
        }
        return filtered;
    }

    public static String stackTraceToString(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println(e.getClass().getName() + strings[0] + e.getMessage());
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Depth-first: children are removed before their directory because File.delete fails on a
     * non-empty directory. If listFiles returns null, only this file's own delete is attempted,
     * and delete results are discarded.
     */
    public static void deleteRecursively(final File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (child != null) {
                    deleteRecursively(child);
                }
            }
        }

        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Two Numbers go to NumberUtils.equal. Any other pair, including a Number and a String, uses
     * equals, so Integer 1 and String "1" differ.
     */
    public static boolean valuesEqual(Object a, Object b) {
        boolean equal;
        if(a instanceof Number && b instanceof Number) {
            // Number.equals() is false for equal values of different types, for example Double(0) and Integer(0)
            equal = NumberUtils.equal((Number) a, (Number) b);
        } else {
            equal = equalsNullSafe(a, b);
        }
        return equal;
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    static String readText(InputStream in) throws IOException {
        // Reads in 4096-byte chunks until read returns -1, and the finally closes the stream even
        // when a read throws.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding all bytes at once means a multi-byte UTF-8 character split across two
            // chunks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Returns null when the file is missing or reading throws, an empty string when the file has
     * no token, and otherwise the first token trimmed.
     */
    public static String readFirstToken(File file) {
        String toReturn = null;
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
            if (file.exists()) {
                SdkLog.logDebugLocal(tag, strings[2] + file.getAbsolutePath());
                Scanner scanner = null;
                try {
                    scanner = new Scanner(file, strings[8]).useDelimiter(strings[4]);
                    // An empty file gives "" rather than null, so callers can tell an empty file
                    // from a missing or unreadable one.
                    toReturn = (scanner.hasNext()) ? scanner.next().trim() : "";
                } catch (Exception e) {
                    SdkLog.logDebugLocalThrowable(tag, strings[6] + file.getAbsolutePath(), e);
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                SdkLog.logDebugLocal(tag, strings[5] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        SdkLog.logDebugLocal(tag, strings[7] + file.getAbsolutePath() + strings[3] + toReturn + "");
        return toReturn;
    }

    /**
     * Only ClassNotFoundException is caught. Class.forName also initializes the class, so errors
     * raised by its static initializers still reach the caller.
     */
    public static Class<?> loadClassOrNull(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Lets a caller store and use a value in one expression. It returns the argument itself, not a
     * fresh read of the reference.
     */
    public static <T> T setAndReturn(AtomicReference<T> ref, T value) {
        ref.set(value);
        return value;
    }
}
