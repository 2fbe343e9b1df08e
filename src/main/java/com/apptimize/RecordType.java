/*
 * Three record kinds, each usable wherever a BuilderContext is expected.
 */
package com.apptimize;

/**
 * The kinds of record made by the request builders.
 */
enum RecordType implements BuilderContext {
    STRING_KEYED,
    EXPERIMENT_SUMMARY,
    EVENT
}
