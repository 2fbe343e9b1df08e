/*
 * Calls a method reflectively, chosen by its name and argument count alone.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Calls a method by name and argument count. */
class Reflector {
    @SuppressWarnings("unchecked")
    static <T> T invoke(String methodName, Class<?> cls, Object receiver, Object... args) {
        try {
            // Searches the class, then each superclass in turn; the first declared method with the
            // right name and arity is taken, whatever its parameter types.
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return (T) method.invoke(receiver, args);
                    }
                }
            }
            // Reached when no class in the chain matches; this and any other reflection failure,
            // invocation errors included, become a DataException.
            throw new NoSuchMethodException(cls.getName() + "." + methodName);
        } catch (ReflectiveOperationException e) {
            throw new DataException(e);
        }
    }
}
