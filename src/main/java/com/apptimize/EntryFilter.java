/*
 * A predicate over string-keyed map entries; accept returns true to keep an entry.
 */
package com.apptimize;

import java.util.Map;

/**
 * Chooses entries of a PrefixedMap.
 */
public interface EntryFilter {

    boolean accept(Map.Entry<String, Object> entry);
}
