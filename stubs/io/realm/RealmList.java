/*
 * Stands in for Realm's RealmList (Realm's Android native library does not load on the JVM): a
 * plain list that the models hold their links in.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public E first() {
        return get(0);
    }

    /**
     * A query over this list's elements.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }
}
