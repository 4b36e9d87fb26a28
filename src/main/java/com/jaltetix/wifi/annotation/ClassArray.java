/*
 * Source-only annotation for annotation types, holding a class list that defaults to empty; it is
 * discarded at compile time.
 */
package com.jaltetix.wifi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 仅保留在源码中，编译时丢弃
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface ClassArray {

  Class<?>[] value() default {};
}
