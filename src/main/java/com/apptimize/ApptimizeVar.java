/*
 * Holds one dynamic variable. create builds it and registers it, SDK code later calls setValue
 * with an experiment's value, and value() reads it.
 */
package com.apptimize;

/**
 * A dynamic variable declared by the app: a name, a default value and the value currently in force.
 */
public class ApptimizeVar {

    private final String name;

    private final Object defaultValue;

    /**
     * Volatile, so a value set on one thread is seen by readers on any other; null means no
     * experiment value.
     */
    private volatile Object value;

    ApptimizeVar(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** Declares a dynamic variable and registers it. */
    public static ApptimizeVar create(String name, Object defaultValue) {
        ApptimizeVar variable = new ApptimizeVar(name, defaultValue);
        VariableRegistry.register(variable);
        return variable;
    }

    public String getName() {
        return this.name;
    }

    public Object getDefaultValue() {
        return this.defaultValue;
    }

    /** The value in force: the one set by an experiment, else the default. */
    public Object value() {
        // Read once into a local, so a concurrent setValue cannot change the value between the
        // null check and the return.
        Object current = this.value;
        return current != null ? current : this.defaultValue;
    }

    void setValue(Object value) {
        this.value = value;
    }
}
