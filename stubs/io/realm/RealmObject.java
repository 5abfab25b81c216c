/*
 * Stands in for Realm's RealmObject (Realm's Android native library does not load on the JVM):
 * the base class of the stored models of the in-memory io.realm.Realm. It declares no fields, so
 * Gson and the stored fields see only the model's own.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this stored object from its table.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
