/*
 * Marks a method as the handler for each listed action string, kept at runtime for reflective
 * lookup.
 */
package com.motorola.mya.performance.utils.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    String[] value();
}
