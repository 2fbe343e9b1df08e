package com.apptimize;

/**
 * The kind of record a builder makes.
 */
interface BuilderContext {
}
