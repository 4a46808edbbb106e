// In-memory Realm stand-in: field attributes a migration names when it adds a field.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY, REQUIRED
}
