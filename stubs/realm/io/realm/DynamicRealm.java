// In-memory Realm stand-in: the string-based Realm a RealmMigration is written against. No instance
// exists here, since the in-memory store never holds an older schema (see RealmMigration).
package io.realm;

public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
