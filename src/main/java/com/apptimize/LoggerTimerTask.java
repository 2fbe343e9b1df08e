package com.apptimize;

import android.util.Log;

import java.util.TimerTask;

final class LoggerTimerTask extends TimerTask
{
    @Override
    public void run() {
        // Logs the idle count and the Logger enabled flag on every tick, whether or not counting
        // is on.
        Log.i(Logger.logTag, messages[0] + Logger.idleSeconds + messages[1] + Logger.enabled);
        if (Settings.enabled && Logger.enabled) {
            // Counts idle ticks while both flags are on. The tick that raises the count from 1 to
            // 2 takes the snapshot; the next tick raises it to 3, so no further snapshot fires
            // until Logger.idleSeconds is reset elsewhere.
            if (++Logger.idleSeconds == 2L) {
                Logger.logSnapshot();
                Logger.idleSeconds = 2L;
                Log.i(Logger.logTag, messages[2] + Logger.idleSeconds);
            }
        }
    }

    /**
     * Built once when the class loads, before the first run can read it.
     */
    private static final String[] messages;
    static {
        // Decode the XOR-obfuscated string table.
        final String[] array = { "", "", "" };
        final int[] key = { 107, 109, 91, 83, 12 };
        for (int i = 0; i < array.length; i++) {
            final char[] chars = array[i].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char)(chars[k] ^ key[k % 5]);
            }
            array[i] = new String(chars).intern();
        }
        messages = array;
    }
}
