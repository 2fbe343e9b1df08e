/*
 * Accepts an entry only when PrefKeys.current.getUnqualifiedKey returns null for its key.
 */
package com.apptimize;

import java.util.Map;

final class UnqualifiedKeyFilter implements EntryFilter {
    @Override
    public boolean accept(final Map.Entry<String, Object> entry) {
        return PrefKeys.current.getUnqualifiedKey(entry.getKey()) == null;
    }
}
