// In-memory Realm stand-in: the unchecked error the store raises for a failed asynchronous write.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
