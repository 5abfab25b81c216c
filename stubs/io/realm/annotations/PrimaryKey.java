/*
 * Stands in for Realm's @PrimaryKey (Realm's Android native library does not load on the JVM):
 * marks the field by which the in-memory io.realm.Realm updates a stored object.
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
