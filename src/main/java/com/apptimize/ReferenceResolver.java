/*
 * Holds only a log tag, built from the class's simple name.
 */
package com.apptimize;

final class ReferenceResolver {
    static final String TAG = ReferenceResolver.class.getSimpleName();
}
