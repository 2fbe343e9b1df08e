package com.apptimize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks an activity class on which the SDK is explicitly enabled.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApptimizeExplicitlyEnabled {
}
