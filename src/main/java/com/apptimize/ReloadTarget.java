/*
 * One-method contract: reload, which takes no arguments and returns nothing.
 */
package com.apptimize;

/**
 * Something that reloads its data when asked.
 */
interface ReloadTarget {
    void reload();
}
