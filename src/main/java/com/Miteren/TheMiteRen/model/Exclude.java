/*
 * Marks fields with an annotation that stays visible at runtime, so reflection can find it.
 */
package com.Miteren.TheMiteRen.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Exclude {
}
