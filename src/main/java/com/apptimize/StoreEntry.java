/*
 * Pairs a persisted value's source with the converter that parses its stored text; both fields are
 * set after construction.
 */
package com.apptimize;

/**
 * One value registered with a PersistentStore, with the converter that reads it back.
 *
 * @param <T> the value's type
 */
final class StoreEntry<T> {
    StringConverter<T> converter;
    PersistentValue<T> source;
}
