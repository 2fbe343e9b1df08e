/*
 * Stores values under keys formed by joining a KeyPrefix's prefix to an unqualified key, so
 * several prefixes share one map. mergeValues and removeKeys are the writers; they are
 * synchronized and drop a cached unmodifiable snapshot when anything changed. getUnqualifiedValues
 * and filterValues read that snapshot through getReadOnlyView, so they iterate a copy rather than
 * the live map. fromQualifiedJson adds the default prefix to every JSON key, while fromJson keeps
 * keys as given.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A map of prefix-qualified keys to values.
 */
public class PrefixedMap {
    private Map<String, Object> values;
    private Map<String, Object> readOnlyCache = null;

    /**
     * Plain concatenation: prefix "p." with key "k" gives "p.k".
     */
    private static String qualifyKey(KeyPrefix prefixProvider, String key) {
        return prefixProvider.getPrefix() + key;
    }

    PrefixedMap() {
        values = new HashMap<>();
    }

    private PrefixedMap(Map<String, Object> values) {
        // The copy keeps later changes to the source map out of this instance.
        this.values = new HashMap<>(values);
    }

    /*package*/ static PrefixedMap fromJson(JSONObject json) {
        Map<String, Object> map = Json.toMap(json);
        return new PrefixedMap(map);
    }

    /*package*/ static PrefixedMap fromQualifiedJson(JSONObject json) {
        Map<String, Object> map = Json.toMap(json);
        Map<String, Object> values = new HashMap<>();
        for(Map.Entry<String, Object> entry: map.entrySet()) {
            values.put(qualifyKey(KeyPrefix.DEFAULT, entry.getKey()), entry.getValue());
        }
        return new PrefixedMap(values);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    synchronized boolean mergeValues(KeyPrefix prefixProvider, Map<String, Object> newValues) {
        boolean changed = false;

        for (Map.Entry<String, Object> entry : newValues.entrySet()) {
            String qualifiedKey = qualifyKey(prefixProvider, entry.getKey());
            Object newValue = entry.getValue();
            if (!Utils.valuesEqual(newValue, values.get(qualifiedKey))) {
                // A null new value deletes the key. A null value for a key that is already absent
                // counts as no change, since valuesEqual(null, null) is true.
                if (newValue == null) {
                    values.remove(qualifiedKey);
                } else {
                    values.put(qualifiedKey, newValue);
                }
                changed = true;
            }
        }

        // The snapshot is dropped only on a real change, so merges that change nothing keep
        // reusing it.
        if (changed) {
            readOnlyCache = null;
        }

        return changed;
    }

    synchronized void removeKeys(KeyPrefix prefixProvider) {
        boolean changed = false;

        for (Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();
             it.hasNext(); )
        {
            Map.Entry<String, Object> entry = it.next();
            // A non-null unqualified key means the entry belongs to this prefix.
            if (prefixProvider.getUnqualifiedKey(entry.getKey()) != null) {
                // Only entries that held a non-null value mark a change, so removing only
                // null-valued entries keeps the cached snapshot.
                changed |= entry.getValue() != null;
                it.remove();
            }
        }

        if (changed) {
            readOnlyCache = null;
        }
    }

    synchronized Object getValue(KeyPrefix prefixProvider, String unqualifiedKey) {
        return values.get(qualifyKey(prefixProvider, unqualifiedKey));
    }

    /**
     * Builds its result from the snapshot, so a concurrent writer cannot disturb the iteration.
     */
    public Map<String, Object> getUnqualifiedValues(KeyPrefix prefixProvider) {
        Map<String, Object> unqualifiedValues = new HashMap<>();
        for (Map.Entry<String, Object> entry : getReadOnlyView().entrySet()) {
            String unqualifiedKey = prefixProvider.getUnqualifiedKey(entry.getKey());
            if (unqualifiedKey != null) {
                unqualifiedValues.put(unqualifiedKey, entry.getValue());
            }
        }
        return Collections.unmodifiableMap(unqualifiedValues);
    }

    public static EntryFilter createFilter() {
        return new UnqualifiedKeyFilter();
    }

    public Map<String, Object> filterValues(EntryFilter filter) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getReadOnlyView().entrySet()) {
            if (filter.accept(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * The copy is made once and reused until a writer clears it, so every reader between two
     * changes gets the same map instance.
     */
    synchronized Map<String, Object> getReadOnlyView() {
        if (readOnlyCache == null) {
            readOnlyCache = Collections.unmodifiableMap(new HashMap<>(values));
        }
        return readOnlyCache;
    }
}
