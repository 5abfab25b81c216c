/*
 * Stands in for Realm's RealmQuery (Realm's Android native library does not load on the JVM):
 * filters and sorts the objects of a table or a list by the named fields, read by reflection.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Collection<E> mSource;
    private final List<Predicate<E>> mConditions = new ArrayList<>();
    private Comparator<E> mOrder;

    RealmQuery(Collection<E> source) {
        mSource = source;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        mConditions.add(item -> Realm.same(Realm.read(item, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        mConditions.add(item -> !Realm.same(Realm.read(item, fieldName), value));
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * Nulls come first in ascending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> order = (a, b) -> {
            Comparable first = (Comparable) Realm.read(a, fieldName);
            Comparable second = (Comparable) Realm.read(b, fieldName);
            if (first == null || second == null) {
                return first == null ? (second == null ? 0 : -1) : 1;
            }
            return first.compareTo(second);
        };
        mOrder = sortOrder == Sort.DESCENDING ? order.reversed() : order;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> items;
        synchronized (Realm.LOCK) {
            items = new ArrayList<>(mSource);
        }
        for (Predicate<E> condition : mConditions) {
            items.removeIf(condition.negate());
        }
        if (mOrder != null) {
            items.sort(mOrder);
        }
        return new RealmResults<>(items);
    }

    /**
     * Returns null when nothing matches.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }
}
