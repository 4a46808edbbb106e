// In-memory Realm stand-in: the migration a RealmConfiguration carries. The in-memory store starts
// empty in every process, so there is never a stored schema to migrate and no migration is run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
