/*
 * Stands in for Realm's RealmConfiguration (Realm's Android native library does not load on the
 * JVM). The in-memory store has no schema and no file, so a configuration carries nothing.
 */
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
