/*
 * Two callbacks: one takes a single key, the other a key plus a set of keys.
 */
package com.apptimize;

import java.util.Set;

interface KeyChangeListener
{
    void onKeyUpdated(String key);
    
    void onKeysUpdated(String key, Set<String> keys);
}
