/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey: the in-memory Realm stand-in upserts by
 * the field that carries it (read at run time).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
