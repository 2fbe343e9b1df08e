/*
 * Keeps a counter and a map of named double values, both guarded by the object's monitor, and
 * converts them to and from JSON using keys from the strings table. addValue adds to a name's
 * existing value, while setValue overwrites it. Both calls are dropped with a debug log while the
 * count is still zero, so increment or reset must run first for any value to be kept. fromJson
 * restores a count and values directly, without that check.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricCounters
{
    private static final String strings[];
    static {
        // Decode the XOR-obfuscated string table.
        final String[] array = { "", "", "", "", "", "", "", "" };
        final int[] key = { 10, 85, 25, 103, 11 };
        for (int i = 0; i < array.length; i++) {
            final char[] chars = array[i].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char)(chars[k] ^ key[k % 5]);
            }
            array[i] = new String(chars).intern();
        }
        strings = array;
        className = MetricCounters.class.getSimpleName();
    }
    
    /**
     * Holds the per-name values that addValue accumulates and setValue replaces.
     */
    private final HashMap<String, Double> values;
    /**
     * Starts at 0, and a nonzero count is what allows addValue and setValue to store anything.
     */
    private long count;
    private static final String className;
    
    private MetricCounters() {
        this.count = 0L;
        this.values = new HashMap<String, Double>();
    }
    
    public static MetricCounters create() {
        return new MetricCounters();
    }
    
    /**
     * Throws JSONException when the count or the nested values object is missing, or when a value
     * isn't numeric.
     */
    public static MetricCounters fromJson(final JSONObject jsonObject) throws JSONException {
        final boolean shortCircuit = RuntimeFlags.shortCircuit;
        final MetricCounters metricCounters = new MetricCounters();
        metricCounters.count = jsonObject.getLong(MetricCounters.strings[1]);
        final JSONObject counters = jsonObject.getJSONObject(MetricCounters.strings[0]);
        final Iterator<String> keys = counters.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            metricCounters.values.put(key, counters.getDouble(key));
            if (shortCircuit) {
                break;
            }
        }
        return metricCounters;
    }
    
    /**
     * Synchronized, so the values and the count written out come from one consistent moment.
     */
    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(MetricCounters.strings[3], new JSONObject(this.values));
        jsonObject.put(MetricCounters.strings[2], this.count);
        return jsonObject;
    }
    
    synchronized void increment() {
        ++this.count;
    }
    
    /**
     * Sets the count to 1, not 0, so values are still accepted afterwards.
     */
    synchronized void reset() {
        this.count = 1L;
    }
    
    /**
     * Example: with {a=2.0}, addValue("a", 1.5) leaves a=3.5, while a name not yet present is
     * stored as given.
     */
    synchronized void addValue(final String name, final double doubleValue) {
        if (this.count == 0L) {
            SdkLog.logDebugForced(MetricCounters.className, MetricCounters.strings[7]);
            return;
        }
        SdkLog.logVerboseForced(MetricCounters.className, MetricCounters.strings[6]);
        final Double current = this.values.get(name);
        if (current == null) {
            this.values.put(name, doubleValue);
            if (!RuntimeFlags.shortCircuit) {
                return;
            }
        }
        this.values.put(name, doubleValue + current);
    }
    
    synchronized void setValue(final String name, final double doubleValue) {
        if (this.count == 0L) {
            SdkLog.logDebugForced(MetricCounters.className, MetricCounters.strings[5]);
            return;
        }
        SdkLog.logVerboseForced(MetricCounters.className, MetricCounters.strings[4]);
        this.values.put(name, doubleValue);
    }
}
