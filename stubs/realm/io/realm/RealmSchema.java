// In-memory Realm stand-in: the schema a RealmMigration edits, as far as ModelMigration calls it.
package io.realm;

public abstract class RealmSchema {
    /** The class of that name, or null when the schema has none. */
    public abstract RealmObjectSchema get(String className);

    public abstract boolean contains(String className);

    public abstract RealmObjectSchema create(String className);

    public abstract void remove(String className);

    public abstract RealmObjectSchema rename(String oldClassName, String newClassName);
}
