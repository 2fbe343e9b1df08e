/*
 * Map describing a process, filled entirely by four put calls in the constructor. One key maps to
 * a fixed value taken from keys, one to the process name, and two to the msgChecksum and
 * myChecksum of the owner task's outer object. The key strings are computed once in the static
 * initializer and interned.
 */
package com.apptimize;

import java.util.HashMap;

class ProcessInfoMap extends HashMap<String, Object> {
    /**
     * Kept as a field and also stored in the map under keys[3].
     */
    final String processName;
    final ProcessInfoTask owner;
    /**
     * Index 1 is stored as a value, not a key. Indices 0, 2, 3 and 4 are the map's keys.
     */
    private static final String[] keys = new String[5];

    // Decode the XOR-obfuscated strings.
    static {
        char[] chars = "".toCharArray();
        int k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 78 : (k % 5 == 1 ? 124 : (k % 5 == 2 ? 113 : (k % 5 == 3 ? 52 : 15))));
            k++;
        }
        keys[0] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 78 : (k % 5 == 1 ? 124 : (k % 5 == 2 ? 113 : (k % 5 == 3 ? 52 : 15))));
            k++;
        }
        keys[1] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 78 : (k % 5 == 1 ? 124 : (k % 5 == 2 ? 113 : (k % 5 == 3 ? 52 : 15))));
            k++;
        }
        keys[2] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 78 : (k % 5 == 1 ? 124 : (k % 5 == 2 ? 113 : (k % 5 == 3 ? 52 : 15))));
            k++;
        }
        keys[3] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 78 : (k % 5 == 1 ? 124 : (k % 5 == 2 ? 113 : (k % 5 == 3 ? 52 : 15))));
            k++;
        }
        keys[4] = new String(chars).intern();
    }

    ProcessInfoMap(ProcessInfoTask owner, String processName) {
        this.owner = owner;
        this.processName = processName;
        // The puts run in a fixed order. Because this is a HashMap, a repeated key would keep only
        // the last value put.
        this.put(keys[2], keys[1]);
        this.put(keys[3], this.processName);
        // The checksum fields are read when the map is built. Reassigning them on owner.outer
        // later does not change this map.
        this.put(keys[4], owner.outer.msgChecksum);
        this.put(keys[0], owner.outer.myChecksum);
    }
}
