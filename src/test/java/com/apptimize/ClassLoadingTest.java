/*
 * Lists the compiled class files under target/classes/com/apptimize, relative to the working
 * directory, and forces each to load and run its static initialiser with Class.forName(name, true,
 * loader). Any Throwable is collected instead of thrown, so one failing class does not hide the
 * rest.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class of the library loads and runs its static initialiser (the blanked string tables included). */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {

    @Test
    public void everyLibraryClassInitialises() throws Exception {
        File[] files = new File("target/classes/com/apptimize").listFiles();
        List<String> failed = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".class")) {
                continue;
            }
            // A nested class file such as Outer$Inner.class becomes com.apptimize.Outer$Inner, the
            // binary name that forName accepts.
            String className = "com.apptimize." + name.substring(0, name.length() - ".class".length());
            try {
                Class.forName(className, true, getClass().getClassLoader());
            } catch (Throwable e) {
                // Catching Throwable also covers ExceptionInInitializerError and
                // NoClassDefFoundError, which are not Exceptions.
                failed.add(className + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // The count covers every directory entry, not only class files, and guards against the
        // scan passing over an almost empty output directory.
        assertTrue(files.length > 300);
    }
}
