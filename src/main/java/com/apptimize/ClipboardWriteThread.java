/*
 * A thread that, once started, wraps itself in a ClipboardWriteTask and passes that task to
 * SafeRunner.run, together with DeviceAppInfo's log tag and a label built around kind.
 */
package com.apptimize;

final class ClipboardWriteThread extends Thread {
    private static final String[] STRINGS;

    final Runnable writeClipboardRunnable;
    final String kind;

    /**
     * Creating the thread does nothing else; a caller must call start() for run to execute on the
     * new thread.
     */
    ClipboardWriteThread(Runnable runnable, String what) {
        super();
        writeClipboardRunnable = runnable;
        kind = what;
    }

    @Override
    public void run() {
        // The task receives this thread, which is how it reaches the runnable and kind fields. The
        // label is STRINGS[1], then kind, then STRINGS[0].
        SafeRunner.run(DeviceAppInfo.logTag, new ClipboardWriteTask(this), STRINGS[1] + kind + STRINGS[0]);
    }

    static {
        String[] encodedStrings = {"", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] chars = encodedStrings[index].toCharArray();
            int charIndex = 0;
            // XOR each character with a repeating five-value key
            while (charIndex < chars.length) {
                int key;
                switch (charIndex % 5) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            }
            decodedStrings[index] = new String(chars).intern();
        }
        STRINGS = decodedStrings;
    }
}
