/*
 * Only one kind exists, DEFAULT; the enum has no fields or methods.
 */
package com.apptimize;

enum DispatcherKind {
    // Tasks run one after another on the main looper.
    DEFAULT
}
