/*
 * Provides a FileLock that takes an exclusive lock on a given file through its channel and writes
 * the current Android process id into it. release closes the stream, which also drops the channel
 * lock. The stream field links the two calls: lock sets it and release clears it. An IOException
 * from lock is rethrown unchecked through sneakyThrow.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PidFileLock extends FileLock {
    private File file;
    private FileOutputStream stream;
    private static final String warning;

    public PidFileLock(final File file) {
        this.file = file;
    }

    @Override
    public void lock() {
        try {
            (this.stream = new FileOutputStream(this.file)).getChannel().lock();
            final OutputStreamWriter writer = new OutputStreamWriter(this.stream);
            writer.write(String.valueOf(android.os.Process.myPid()));
            // The writer is flushed but not closed, because closing it would close the stream and
            // drop the lock.
            writer.flush();
        }
        catch (IOException ex) {
            // rethrows the checked exception without declaring it
            throw PidFileLock.<RuntimeException>sneakyThrow(ex);
        }
    }

    @Override
    public void release() throws IOException {
        // A null stream means lock never ran or release already ran, so a second release only
        // logs.
        if (this.stream == null) {
            SdkLog.logError(FileLock.tag, PidFileLock.warning);
            return;
        }
        this.stream.close();
        this.stream = null;
    }

    /**
     * The unchecked cast to T is erased at runtime, so the original exception is thrown unchanged
     * without a throws clause; the return type only lets callers write throw, and the method never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        warning = decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        // Each char is XORed with a key picked by its index modulo 5, so the keys repeat every
        // five chars; for example, index 7 uses the same key as index 2.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
