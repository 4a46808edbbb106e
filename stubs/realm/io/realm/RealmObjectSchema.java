// In-memory Realm stand-in: one class of a RealmSchema, as far as ModelMigration edits it.
package io.realm;

public abstract class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public abstract RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes);

    public abstract RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema);

    public abstract RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema);

    public abstract RealmObjectSchema removeField(String fieldName);

    public abstract RealmObjectSchema addPrimaryKey(String fieldName);

    public abstract boolean hasPrimaryKey();

    /** Runs the function on every stored object of this class. */
    public abstract RealmObjectSchema transform(Function function);
}
