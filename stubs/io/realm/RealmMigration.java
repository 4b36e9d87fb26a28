/*
 * Stand-in for Realm's io.realm.RealmMigration. The in-memory stand-in lives for one process and
 * never has an older schema to migrate, so it never calls it.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
