// In-memory Realm stand-in: whether string conditions of a RealmQuery ignore letter case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
