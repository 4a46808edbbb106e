// In-memory Realm stand-in: a stored object addressed by field names during a migration.
package io.realm;

public abstract class DynamicRealmObject {
    public abstract void setBoolean(String fieldName, boolean value);

    public abstract void setString(String fieldName, String value);
}
