/*
 * Stands in for Realm's RealmResults (Realm's Android native library does not load on the JVM):
 * the stored objects that a query found, in a plain list taken when the query ran.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> items) {
        super(items);
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was found.
     */
    public E first() {
        return get(0);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmQuery<>(this).sort(fieldName, sortOrder).findAll();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }

    /**
     * The sum of a numeric field: a Long for whole-number fields, else a Double.
     */
    public Number sum(String fieldName) {
        long whole = 0;
        double real = 0;
        boolean isReal = false;
        for (E item : this) {
            Number value = (Number) Realm.read(item, fieldName);
            if (value == null) continue;
            if (value instanceof Double || value instanceof Float) {
                isReal = true;
                real += value.doubleValue();
            } else {
                whole += value.longValue();
            }
        }
        return isReal ? (Number) (real + whole) : (Number) whole;
    }
}
