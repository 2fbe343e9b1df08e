/*
 * Named-property lookup: hasProperty tells whether a name has a value, and contains marks the
 * names holding versions.
 */
package com.apptimize;

/**
 * Named properties of the app and device that conditions test.
 */
interface PropertyStore {
    boolean hasProperty(String name);

    Object getProperty(String name);

    /** Whether the named property holds a version, so that it is compared by number groups. */
    boolean contains(String name);
}
