/*
 * Stands in for Realm's Sort (Realm's Android native library does not load on the JVM).
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
