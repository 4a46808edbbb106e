// In-memory Realm stand-in: base class of the stored models. The store holds one managed instance
// per class and primary key; every other instance is unmanaged.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    /** The store holding this object, or null while it is unmanaged. */
    transient RealmStore realmStore;
    /** Its key in the store's table of its class. */
    transient Object realmKey;
    transient boolean realmRemoved;

    /** False once the object was deleted from the store; an unmanaged object is always valid. */
    public final boolean isValid() {
        return realmStore == null || !realmRemoved;
    }

    public final boolean isManaged() {
        return realmStore != null;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(Collections.singletonList(this));
    }
}
