/*
 * The kinds of value a view attribute carries: text, number or image.
 */
package com.apptimize;

/** The kinds of value a bindable view attribute carries. */
public enum BindingTypes {
    TEXT,
    NUMBER,
    IMAGE
}
